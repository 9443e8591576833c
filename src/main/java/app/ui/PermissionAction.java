/*
 * Wraps three permission-screen operations as no-argument functions chosen by the action code:
 * code 0 reports whether notification posting is granted, code 1 asks for that permission, and any
 * other code opens the autostart settings.
 */
package app.ui;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.evvolia.app.PermissionActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PermissionAction extends Lambda implements Function0 {

    public final int action;

    public final PermissionActivity activity;

    public PermissionAction(PermissionActivity permissionActivity, int action) {
        super(0);
        this.action = action;
        this.activity = permissionActivity;
    }

    @Override
    public final Object invoke() {
        int action = this.action;
        Unit unit = Unit.INSTANCE;
        PermissionActivity permissionActivity = this.activity;
        switch (action) {
            case 0:
                // Returns a boxed Boolean while the other codes return Unit, so callers must cast
                // the result for the code they used.
                return Boolean.valueOf(ContextCompat.checkSelfPermission(permissionActivity, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED);
            case 1:
                PermissionActivity.requestPermission(permissionActivity, "android.permission.POST_NOTIFICATIONS");
                return unit;
            default:
                permissionActivity.openAutostartSettings();
                return unit;
        }
    }
}
