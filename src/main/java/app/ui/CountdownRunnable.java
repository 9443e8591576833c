package app.ui;

import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.evvolia.app.MainActivity;

import kotlin.jvm.internal.Ref.IntRef;

/**
 * Runs once per second on the handler, lowering the shared counter. At 0 it stops reposting and
 * enables the button.
 */
public final class CountdownRunnable implements Runnable {

    public final IntRef remaining;

    public final TextView messageView;

    public final int totalSeconds;

    public final AppCompatButton button;

    public final Handler handler;

    public final MainActivity activity;

    public CountdownRunnable(IntRef remaining, TextView messageView, int totalSeconds, AppCompatButton button, Handler handler, MainActivity activity) {
        this.remaining = remaining;
        this.messageView = messageView;
        this.totalSeconds = totalSeconds;
        this.button = button;
        this.handler = handler;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        IntRef remaining = this.remaining;
        // The counter drops before the check. Starting at 5, the texts show 4, 3, 2, 1, and the
        // fifth run shows the finished state.
        int seconds = remaining.element - 1;
        remaining.element = seconds;
        TextView textView = this.messageView;
        AppCompatButton appCompatButton = this.button;
        if (seconds > 0) {
            // messageView may be null. The button must not be.
            if (textView != null) {
                textView.setText("请阅读 " + this.totalSeconds + " 秒后关闭（剩余 " + seconds + " 秒）");
            }
            appCompatButton.setText("请阅读 " + remaining.element + " 秒");
            this.handler.postDelayed(this, 1000L);
            return;
        }
        if (textView != null) {
            textView.setText("✅ 阅读完成，可以关闭");
        }
        appCompatButton.setEnabled(true);
        appCompatButton.setText("我已知晓");
        appCompatButton.setTextColor(this.activity.getResources().getColor(ColorResources.text_primary));
        appCompatButton.setBackgroundResource(DrawableResources.dialog_btn_primary);
    }
}
