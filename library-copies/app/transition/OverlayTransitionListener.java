/*
 * Keeps a ghost view in the scene root's overlay for the length of a transition. On pause, a ghost
 * view with no parent is added to the overlay; if it already has a parent, the transition's
 * current animators are cancelled and the pause is passed on to its listeners. Cancel removes the
 * ghost view, and end also clears the save_overlay_view tag on viewWithOverlay and unregisters
 * this listener.
 */
package app.transition;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class OverlayTransitionListener extends TransitionListenerAdapter {

    public final TransitionSet transition;

    public final View ghostView;

    public final View viewWithOverlay;

    public final ViewGroup sceneRoot;

   public OverlayTransitionListener(TransitionSet transition, ViewGroup sceneRoot, View ghostView, View viewWithOverlay) {
        this.transition = transition;
        this.sceneRoot = sceneRoot;
        this.ghostView = ghostView;
        this.viewWithOverlay = viewWithOverlay;
    }

    @Override
    public void onTransitionCancel() {
        sceneRoot.getOverlay().remove(ghostView);
    }

    @Override
    public void onTransitionPause() {
        if (ghostView.getParent() == null) {
            sceneRoot.getOverlay().add(ghostView);
        } else {
            // the view is attached elsewhere: cancel the running animators and notify the listeners
            Transition current = transition;
            ArrayList currentAnimators = current.currentAnimators;
            // Going from the last index down keeps each remaining index valid even if cancelling
            // an animator shrinks the list.
            for (int i = currentAnimators.size() - 1; i >= 0; i--) {
                Animator animator = (Animator) currentAnimators.get(i);
                animator.cancel();
            }
            if (current.listeners != null && current.listeners.size() > 0) {
                // Listeners are called on a clone, so a listener that adds or removes listeners
                // during the callback does not disturb this loop.
                ArrayList listeners = (ArrayList) current.listeners.clone();
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    ((PauseListener) listeners.get(i)).onTransitionPause();
                }
            }
        }
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // we're done with this view - remove it from the overlay and clear its tag
        int saveOverlayView = TransitionIds.save_overlay_view;
        viewWithOverlay.setTag(saveOverlayView, null);
        sceneRoot.getOverlay().remove(ghostView);
        // Removal uses the transition passed in as the parameter, not the field of the same name.
        transition.removeListener(this);
    }}
