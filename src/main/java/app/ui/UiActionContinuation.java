/*
 * Runs one of three small actions, chosen by which, on a target and an argument that the caller
 * supplies. 0 opens a version's download link in an external viewer or shows a toast, 1 reports a
 * failed file-info request's HTTP status to a DownloadCallback, and any other value runs a regex
 * search. target and argument must have the types the chosen action casts to, or invoke throws
 * ClassCastException.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.evvolia.app.MainActivity;
import com.evvolia.app.api.HostConfig;


public final class UiActionContinuation extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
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
    public final Object invoke() {
        switch (which) {
            case 0:
                {
                    // Opens the download page of the given version in a browser
                    Context activity = (MainActivity) this.target;
                    VersionInfo info = (VersionInfo) this.argument;
                    String downloadUrl;
                    // A null info or an empty downloadUrl shows the invalid-link toast instead of
                    // launching an intent.
                    if (info != null && (downloadUrl = info.downloadUrl).length() != 0) {
                        // The non-empty downloadUrl is appended to a fixed prefix, and the result
                        // is then passed through HostConfig.url before it is parsed.
                        String url = "https://downloads.example/".concat(downloadUrl);
                        url = HostConfig.url(url);
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(activity, "无法打开浏览器: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "下载链接无效", Toast.LENGTH_SHORT).show();
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 1:
                ((DownloadCallback) this.target).onError("获取文件信息失败: " + ((okhttp3.Response) this.argument).code());
                return kotlin.Unit.INSTANCE;
            default:
                {
                    // Finds the first match of the regex in the input
                    kotlin.text.Regex regex = (kotlin.text.Regex) this.target;
                    CharSequence input = (CharSequence) this.argument;
                    // The search starts at index 0 and returns null when nothing matches, so the
                    // caller gets either a MatchResult or null.
                    return regex.find(input, 0);
                }
        }
    }
}
