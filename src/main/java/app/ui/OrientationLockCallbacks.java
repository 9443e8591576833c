/*
 * Implements Application.ActivityLifecycleCallbacks so that a single registration covers every
 * activity instead of setting orientation in each one. The remaining six methods are empty because
 * the interface requires them.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Forces every activity into portrait as soon as it is created.
 * The other callbacks do nothing.
 */
public final class OrientationLockCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Because this runs on every creation, an activity re-created after a configuration change
        // gets the portrait request again.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }
}
