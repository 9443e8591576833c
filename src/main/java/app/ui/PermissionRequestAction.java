/*
 * Adapts a PermissionActivity and a permission string into a Function0. In mode 0 it returns a
 * boxed Boolean that is true when checkSelfPermission reports PERMISSION_GRANTED. In any other
 * mode it calls PermissionActivity.handlePermission and returns Unit. The two modes fit
 * PermissionItem's checkGranted and onRequest.
 */
package app.ui;

import android.content.pm.PackageManager;

import com.evvolia.app.PermissionActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PermissionRequestAction extends Lambda implements Function0 {
    // 0 = check whether the permission is granted, anything else = request it
    public final int mode;
    public final PermissionActivity activity;
    public final String permission;

    public PermissionRequestAction(PermissionActivity permissionActivity, String permission, int mode) {
        super(0);
        this.mode = mode;
        this.activity = permissionActivity;
        this.permission = permission;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                return androidx.core.content.ContextCompat.checkSelfPermission(this.activity, this.permission) == PackageManager.PERMISSION_GRANTED;
            default:
                PermissionActivity.handlePermission(this.activity, this.permission);
                return Unit.INSTANCE;
        }
    }
}
