/*
 * Delayed actions for the permission screen. Mode 0 re-checks the permissions: it closes the
 * activity when all required ones are granted and otherwise redraws the rows. Any other mode is
 * the end action that PermissionClickListener attaches to the done button's shrink animation.
 */
package app.ui;

import android.view.View;

import com.evvolia.app.PermissionActivity;

// PermissionActivity 的延后任务：mode 0 检查权限状态，其余恢复完成按钮的缩放
public final class PermissionDoneAnimator implements Runnable {
    public final int mode;
    public final PermissionActivity activity;

    public PermissionDoneAnimator(PermissionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        PermissionActivity host = this.activity;
        switch (mode) {
            case 0: {
                // A finishing or destroyed activity is skipped, so a task that runs late neither
                // calls finish again nor redraws rows on a screen that is closing.
                if (!host.isFinishing() && !host.isDestroyed()) {
                    if (host.allRequiredGranted()) {
                        host.finish();
                    } else {
                        host.refreshPermissionRows();
                    }
                }
                return;
            }
            default: {
                View doneButton = host.doneButton;
                if (doneButton == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("btnDone");
                    throw null;
                }
                // Scales the button back to 1.0 over 100 ms, undoing the 0.95 shrink.
                doneButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L).start();
                return;
            }
        }
    }
}
