package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.evvolia.app.MainActivity;

import java.util.regex.Matcher;

/**
 * One action per value of which. The casts of target and argument only hold for the types paired
 * with that case. A mismatch throws ClassCastException.
 */
public final class UiActionContinuation extends m6.i_2 implements l6.a_2 {
    public final int which;
    public final Object target;
    public final Object argument;

    public UiActionContinuation(Object target, int which, Object argument) {
        super(0);
        this.which = which;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object b() {
        switch (which) {
            case 0:
                {
                    // Opens the download page of the given version in a browser
                    Context activity = (MainActivity) this.target;
                    VersionInfo info = (VersionInfo) this.argument;
                    String downloadUrl;
                    // A null info or an empty downloadUrl shows the invalid-link toast instead of
                    // opening anything.
                    if (info != null && (downloadUrl = info.downloadUrl).length() != 0) {
                        String url = "https://downloads.example/".concat(downloadUrl);
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            intent.addFlags(268435456);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(activity, "无法打开浏览器: " + e.getMessage(), 0).show();
                        }
                    } else {
                        Toast.makeText(activity, "下载链接无效", 0).show();
                    }
                    return a6.m_2.a;
                }
            case 1:
                ((DownloadCallback) this.target).onError("获取文件信息失败: " + ((e7.j0_2) this.argument).i);
                return a6.m_2.a;
            // Every value of which other than 0 and 1 lands here.
            default:
                {
                    // Finds the first match of the regex in the input
                    u6.i_2 regex = (u6.i_2) this.target;
                    CharSequence input = (CharSequence) this.argument;
                    Matcher matcher = regex.f.matcher(input);
                    return q3.a_2.a(matcher, 0, input);
                }
        }
    }
}
