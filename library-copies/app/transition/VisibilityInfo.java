package app.transition;

import android.view.ViewGroup;

/**
 * Holds the visibility state of a view between the start and the end of a transition.
 */
public final class VisibilityInfo {
	/**
	 * Plain mutable holder; the fields stay false, 0 or null until set.
	 */
	public boolean visibilityChange;
	public boolean fadeIn;
	public int startVisibility;
	public int endVisibility;
	public ViewGroup startParent;
	public ViewGroup endParent;
}
