/*
 * Click handler for the permission screen, selected by mode. 0 is the done button, 1 opens
 * autostart settings, 2 and 3 both record that autostart was handled and redraw the permission
 * rows, and any other value opens the app settings page. The done button closes the activity only
 * when allRequiredGranted holds. Otherwise it shrinks the button to 95%, and
 * PermissionDoneAnimator mode 1 scales it back afterwards.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import com.evvolia.app.PermissionActivity;

// PermissionActivity 中各按钮的点击监听
public final class PermissionClickListener implements android.view.View.OnClickListener {
    public final int mode;
    public final PermissionActivity activity;

    public PermissionClickListener(PermissionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View v) {
        int mode = this.mode;
        PermissionActivity host = this.activity;
        switch (mode) {
            case 0: {
                if (host.allRequiredGranted()) {
                    host.finish();
                } else {
                    View doneButton = host.doneButton;
                    if (doneButton == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("btnDone");
                        throw null;
                    }
                    // The shrink lasts 100 ms and the restore another 100 ms. The user gets
                    // visible feedback while required permissions are still missing, and the
                    // screen stays open.
                    doneButton.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100L).withEndAction(new PermissionDoneAnimator(host, 1)).start();
                }
                return;
            }
            case 1: {
                host.openAutostartSettings();
                return;
            }
            case 2: {
                // apply() updates the in-memory preferences at once, so the refreshPermissionRows
                // call right after already sees autostart_handled as true.
                host.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putBoolean("autostart_handled", true).apply();
                host.refreshPermissionRows();
                return;
            }
            case 3: {
                host.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putBoolean("autostart_handled", true).apply();
                host.refreshPermissionRows();
                return;
            }
            default: {
                host.openAppSettings();
                return;
            }
        }
    }
}
