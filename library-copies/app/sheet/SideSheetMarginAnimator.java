/*
 * Animates a side sheet's edge margin: each frame recomputes one margin from the animated fraction
 * and writes it through the behavior's ViewFinder into layout params shared with the view.
 */
package app.sheet;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.sidesheet.SideSheetBehavior;

import widget.ViewFinder;

public final class SideSheetMarginAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final SideSheetBehavior behavior;
    public final ViewGroup.MarginLayoutParams params;
    public final View sheetView;
    public final int startMargin;

    public SideSheetMarginAnimator(SideSheetBehavior sideSheetBehavior, ViewGroup.MarginLayoutParams marginLayoutParams, int startMargin, View view) {
        this.behavior = sideSheetBehavior;
        this.params = marginLayoutParams;
        this.startMargin = startMargin;
        this.sheetView = view;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // a is read on every frame, so a strategy replaced during the animation takes effect from
        // the next frame.
        ViewFinder viewFinder = this.behavior.a;
        float animatedFraction = valueAnimator.getAnimatedFraction();
        // The margin comes from lerp over startMargin, the animated fraction and 0, in that
        // argument order.
        int margin = animation.AnimationUtils.lerp(this.startMargin, animatedFraction, 0);
        ViewGroup.MarginLayoutParams marginLayoutParams = this.params;
        viewFinder.setEdgeMargin(marginLayoutParams, margin);
        // Writing the margin field does not lay the view out again, so requestLayout is needed for
        // the change to appear.
        this.sheetView.requestLayout();
    }
}
