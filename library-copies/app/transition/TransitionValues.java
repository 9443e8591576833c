/*
 * Pairs a view with a map of captured values and the transitions targeting it; equality and
 * hashing depend on the view identity and the values map.
 */
package app.transition;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Values captured for a view during a transition.
 */
public final class TransitionValues {

	public final HashMap values = new HashMap();

	public final View view;

	public final ArrayList targetedTransitions = new ArrayList();

	public TransitionValues(View view) {
		this.view = view;
	}

	@Override
	public final boolean equals(Object other) {
		if (!(other instanceof TransitionValues)) return false;
		TransitionValues otherValues = (TransitionValues) other;
		// Views are compared by reference, not with equals.
		if (view != otherValues.view) return false;
		if (!values.equals(otherValues.values)) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		// The hash combines the view and the values map with factor 31, the same two fields equals
		// checks; targetedTransitions affects neither.
		int hash = view.hashCode();
		hash = hash * 31 + values.hashCode();
		return hash;
	}

	@Override
	public final String toString() {
		String result = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n";
		result = android.support.v4.media.i_2.i(result + "    view = " + view + "\n", "    values:");
		for (String key : (Set<String>) values.keySet()) {
			result += "    " + key + ": " + values.get(key) + "\n";
		}
		return result;
	}}
