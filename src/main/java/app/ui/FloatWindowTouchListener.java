/*
 * Consumes every touch on the view and turns each ACTION_UP into performClick, so click listeners
 * fire once per lift.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class FloatWindowTouchListener implements View.OnTouchListener {
    public FloatWindowTouchListener() {
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            view.performClick();
        }
        // Returning true for every event keeps the whole gesture with this listener.
        return true;
    }
}
