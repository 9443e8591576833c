package app.transition;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Values captured for a view during a transition.
 */
public final class TransitionValues {

	/**
	 * Captured property values keyed by name; equals and hashCode both include them.
	 */
	public final HashMap values = new HashMap();

	public final View view;

	public final ArrayList targetedTransitions = new ArrayList();

	public TransitionValues(View view) {
		this.view = view;
	}

	@Override
	public final boolean equals(Object arg) {
		if (!(arg instanceof TransitionValues)) return false;
		TransitionValues arg2 = (TransitionValues) arg;
		// Views compare by identity, not by equals.
		if (view != arg2.view) return false;
		if (!values.equals(arg2.values)) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		// For example, a view hash of 2 and a values hash of 5 give 2 * 31 + 5 = 67.
		int i = view.hashCode();
		i = i * 31 + values.hashCode();
		return i;
	}

	@Override
	public final String toString() {
		String str = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n";
		str = android.support.v4.media.i_2.i(str + "    view = " + view + "\n", "    values:");
		for (String arg : (Set<String>) values.keySet()) {
			str += "    " + arg + ": " + values.get(arg) + "\n";
		}
		return str;
	}}
