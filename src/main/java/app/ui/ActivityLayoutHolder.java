package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.evvolia.app.MainActivity;

/**
 * Back-stack listener of the overlay container that holds the shared playlist: when the back
 * stack is empty again (the overlay was popped), it hides the container and unregisters itself.
 */
public final class ActivityLayoutHolder implements FragmentManager.OnBackStackChangedListener {
    public final MainActivity activity;
    public final FrameLayout container;

    public ActivityLayoutHolder(MainActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            container.setVisibility(View.GONE);
            // Removed after the dispatch loop, which would otherwise skip the next listener.
            container.post(() -> fragmentManager.removeOnBackStackChangedListener(this));
        }
    }
}
