/*
 * Starts delayed transitions on a scene root and tracks running transitions per thread.
 * beginDelayedTransition skips roots that are already pending. For a root that passes the e0_2.c
 * check, it records the root as pending and clones the given transition, or the shared
 * AutoTransition when none is given. It then pauses transitions already running on that root,
 * captures start values, and registers a Listener holding the clone for attach-state and pre-draw
 * events. getRunningTransitions returns a per-thread map reached through a weak reference.
 */
package app.transition;

import android.view.ViewGroup;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

import m0.e0_2;
import m0.t0_2;

public abstract class TransitionManager {
    public static final AutoTransition DEFAULT_TRANSITION = new AutoTransition();

    public static final ThreadLocal RUNNING_TRANSITIONS = new ThreadLocal<>();

    // Scene roots whose delayed transition has not started yet
    public static final ArrayList PENDING_TRANSITIONS = new ArrayList<>();

    public static void beginDelayedTransition(ViewGroup viewGroup, Transition transition) {
        ArrayList pending = PENDING_TRANSITIONS;
        // A root already in the pending list is ignored, so a second call before the first
        // transition starts has no effect.
        if (!pending.contains(viewGroup)) {
            WeakHashMap viewMap = t0_2.a;
            if (e0_2.c(viewGroup)) {
                pending.add(viewGroup);
                Transition transitionClone = (transition == null ? DEFAULT_TRANSITION : transition).clone();
                ArrayList running = (ArrayList) getRunningTransitions().get(viewGroup);
                if (running != null && running.size() > 0) {
                    int size = running.size();
                    int i = 0;
                    // Each transition already running on this root is paused before start values
                    // are captured for the new one.
                    while (i < size) {
                        Object runningTransition = running.get(i);
                        i++;
                        ((Transition) runningTransition).pause(viewGroup);
                    }
                }
                if (transitionClone != null) {
                    transitionClone.captureValues(viewGroup, true);
                }
                // no current scene is expected under this tag
                if (viewGroup.getTag(TransitionIds.transition_current_scene) != null) {
                    throw new ClassCastException();
                }
                viewGroup.setTag(TransitionIds.transition_current_scene, null);
                if (transitionClone != null) {
                    Listener listener2 = new Listener();
                    listener2.transitionManager = transitionClone;
                    listener2.root = viewGroup;
                    viewGroup.addOnAttachStateChangeListener(listener2);
                    viewGroup.getViewTreeObserver().addOnPreDrawListener(listener2);
                }
            }
        }
    }

    public static o.e_2 getRunningTransitions() {
        ThreadLocal runningTransitions = RUNNING_TRANSITIONS;
        Reference reference = (WeakReference) runningTransitions.get();
        if (reference != null) {
            o.e_2 transitions = (o.e_2) reference.get();
            if (transitions != null) {
                return transitions;
            }
        }
        // The new map is held only through a weak reference, so it can be collected, and a later
        // call then starts again from an empty map.
        o.e_2 transitions = new o.e_2(0);
        runningTransitions.set(new WeakReference<>(transitions));
        return transitions;
    }
}
