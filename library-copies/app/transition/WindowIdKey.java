package app.transition;

import android.view.ViewGroup;
import android.view.WindowId;

/**
 * Key that compares view groups by the window they are attached to.
 */
public final class WindowIdKey {
	public final WindowId windowId;

	public WindowIdKey(ViewGroup viewGroup) {
		// The window id is read once here, so the key stays tied to the window the group had at
		// construction.
		windowId = viewGroup.getWindowId();
	}

	@Override
	public final boolean equals(Object other) {
		boolean equal;
		if (!(other instanceof WindowIdKey)) {
			equal = false;
		} else {
			equal = ((WindowIdKey) other).windowId.equals(this.windowId);
		}
		return equal;
	}

	@Override
	public final int hashCode() {
		return this.windowId.hashCode();
	}
}
