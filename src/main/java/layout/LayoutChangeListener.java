/*
 * Calls the fragment's updateCompactLayout from layout passes, but only when the view's width or
 * height changed.
 */
package layout;

import android.view.View;

import com.evvolia.app.MusicPlayerFragment;

/**
 * Re-checks the player's compact layout whenever the root view changes size.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final MusicPlayerFragment fragment;

    public LayoutChangeListener(int kind, MusicPlayerFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A view moved from left 0 to 10 with its width kept at 300 fails both tests, so no
        // re-check runs.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            this.fragment.updateCompactLayout();
        }
    }
}
