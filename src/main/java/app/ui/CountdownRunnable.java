/*
 * Runs a once-per-second countdown on a dialog's message text and button, keeping the button
 * locked until the count runs out. Each run decrements the shared counter. While the counter is
 * still above zero, the run updates both texts and posts itself again one second later on the
 * given handler. When it reaches zero, the run enables the button, changes its label and applies
 * the primary text color and background.
 */
package app.ui;

import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.evvolia.app.MainActivity;

import kotlin.jvm.internal.Ref.IntRef;

public final class CountdownRunnable implements Runnable {

    /**
     * Set by the creator. Starting from 5, runs one to four show 4 down to 1 seconds left and the
     * fifth run unlocks the button; a start of 1 or less unlocks on the first run.
     */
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
        int seconds = remaining.element - 1;
        remaining.element = seconds;
        TextView messageView = this.messageView;
        AppCompatButton button = this.button;
        if (seconds > 0) {
            // The message view may be null, while the button is used without a check.
            if (messageView != null) {
                messageView.setText("请阅读 " + this.totalSeconds + " 秒后关闭（剩余 " + seconds + " 秒）");
            }
            button.setText("请阅读 " + remaining.element + " 秒");
            // The same instance is reposted, so stopping early means removing this runnable from
            // the handler.
            this.handler.postDelayed(this, 1000L);
            return;
        }
        if (messageView != null) {
            messageView.setText("✅ 阅读完成，可以关闭");
        }
        button.setEnabled(true);
        button.setText("我已知晓");
        button.setTextColor(this.activity.getResources().getColor(ColorResources.text_primary));
        button.setBackgroundResource(DrawableResources.dialog_btn_primary);
    }
}
