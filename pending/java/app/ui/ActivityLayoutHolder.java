package app.ui;

import android.widget.FrameLayout;

import com.evvolia.app.MainActivity;

/**
 * Only keeps the activity and container together.
 */
public final class ActivityLayoutHolder {
    public final MainActivity activity;
    public final FrameLayout container;

    public ActivityLayoutHolder(MainActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }
}
