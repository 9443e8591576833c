/*
 * Chooses a ViewUtilsImpl once, when the class loads: the API 29 subclass on Android 10 and later,
 * the base class otherwise. setLeftTopRightBottom is routed through that choice.
 */
package app.transition;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

public abstract class ViewUtils {
	public static ViewUtilsImpl sImpl;

	public static final ViewPropertyWrapper TRANSITION_ALPHA;

	static {
		if (Build.VERSION.SDK_INT >= 29) {
			sImpl = new ViewUtilsApi29();
		} else {
			sImpl = new ViewUtilsImpl();
		}
		TRANSITION_ALPHA = new ViewPropertyWrapper(Float.class, "translationAlpha", 5);
		new ViewPropertyWrapper(Rect.class, "clipBounds", 6);
	}

    public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        sImpl.setLeftTopRightBottom(view, left, top, right, bottom);
    }}
