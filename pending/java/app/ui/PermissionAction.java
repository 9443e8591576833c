package app.ui;

import a6.Unit;

import c0.f_2;

import com.evvolia.app.PermissionActivity;

import l6.a_2;

import m6.Lambda;

/**
 * Action 0 returns a Boolean for the notification permission and 1 requests it. Any other value
 * opens the autostart settings.
 */
public final class PermissionAction extends Lambda implements a_2 {

    public final int action;

    public final PermissionActivity activity;

    public PermissionAction(PermissionActivity permissionActivity, int action) {
        super(0);
        this.action = action;
        this.activity = permissionActivity;
    }

    @Override
    public final Object b() {
        int action = this.action;
        Unit unit = Unit.INSTANCE;
        PermissionActivity permissionActivity = this.activity;
        switch (action) {
            case 0:
                // This branch returns a Boolean while the others return Unit, so callers must know
                // which action they built.
                return Boolean.valueOf(f_2.a(permissionActivity, "android.permission.POST_NOTIFICATIONS") == 0);
            case 1:
                PermissionActivity.requestPermission(permissionActivity, "android.permission.POST_NOTIFICATIONS");
                return unit;
            default:
                int flag = PermissionActivity.DEFAULT_FLAG;
                permissionActivity.openAutostartSettings();
                return unit;
        }
    }
}
