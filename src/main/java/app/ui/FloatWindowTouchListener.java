package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.evvolia.app.FloatWindowService;

public final class FloatWindowTouchListener implements View.OnTouchListener {
    public FloatWindowTouchListener() {
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        FloatWindowService instance = FloatWindowService.instance;
        // Action 1 is ACTION_UP, so the click fires on release. Returning true consumes every
        // event.
        if (motionEvent.getAction() == 1) {
            view.performClick();
        }
        return true;
    }
}
