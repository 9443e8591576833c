/*
 * Handles the dismiss click of an announcement dialog. It stops the pending countdown on the
 * handler, may record the current date in preferences, and then closes the dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.evvolia.app.MainActivity;

public final class AnnouncementDismissListener implements View.OnClickListener {
    public final Handler handler;
    public final CountdownRunnable runnable;
    public final boolean skipSave;
    public final String today;
    public final SharedPreferences prefs;
    public final AlertDialog dialog;

    public AnnouncementDismissListener(Handler handler, CountdownRunnable runnable, boolean skipSave, String today, SharedPreferences prefs, AlertDialog dialog) {
        this.handler = handler;
        this.runnable = runnable;
        this.skipSave = skipSave;
        this.today = today;
        this.prefs = prefs;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Handler handler = this.handler;
        CountdownRunnable runnable = this.runnable;
        boolean skipSave = this.skipSave;
        String today = this.today;
        SharedPreferences prefs = this.prefs;
        AlertDialog dialog = this.dialog;

        // This runs first so the queued countdown runnable cannot fire against the dialog once it
        // has been dismissed.
        handler.removeCallbacks(runnable);

        // The date is written only when skipSave is false and today is non-empty; apply() stores
        // it asynchronously, so the click does not wait on disk.
        if (!skipSave && today.length() > 0) {
            prefs.edit().putString("announcement_last_show_date", today).apply();
        }
        dialog.dismiss();
    }
}
