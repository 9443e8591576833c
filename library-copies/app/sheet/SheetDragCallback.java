/*
 * Supplies the drag rules for two kinds of sheet through one callback. Mode 0 casts behavior to
 * SideSheetBehavior and moves the sheet horizontally. Any other mode casts it to
 * BottomSheetBehavior and moves the sheet vertically; getViewVerticalDragRange is the one method
 * that only takes the bottom branch for mode 1. Because each override casts first, the mode given
 * to the constructor must match the behavior's class, or the cast throws ClassCastException.
 * Capture decides whether a drag may start, the clamp and range methods bound each move, and
 * position changes are fed back into the behavior. On release, a target state is picked and handed
 * to y or K.
 */
package app.sheet;

import android.support.v4.media.i_2;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.Set;

import widget.DragCallback;

public final class SheetDragCallback extends DragCallback {
    public final coordinator.Behavior behavior;
    /**
     * Selects the branch in every override: 0 for the side sheet, anything else for the bottom
     * sheet, except getViewVerticalDragRange, which tests for 1 explicitly.
     */
    public final int mode;

    public SheetDragCallback(coordinator.Behavior behavior, int mode) {
        this.mode = mode;
        this.behavior = behavior;
    }

    /**
     * Captures only the view held by the behavior's weak reference, so a drag on any other child
     * is refused; a null or cleared reference also refuses.
     */
    @Override // widget.DragCallback
    public final boolean tryCaptureView(View view, int pointerId) {
        switch (this.mode) {
            case 0:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.behavior;
                // While h_2 is 1 the side sheet never starts a new capture.
                if (sideSheetBehavior.h_2 == 1) {
                    return false;
                }
                Reference reference = sideSheetBehavior.p;
                return reference != null && reference.get() == view;
            default:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.behavior;
                // The bottom sheet refuses in the same way when L is 1, and whenever b0 is set.
                if (bottomSheetBehavior.L == 1 || bottomSheetBehavior.b0) {
                    return false;
                }
                // When L is 3 and the pointer is the one recorded in Z, a nested child in V that
                // can still scroll up (canScrollVertically(-1)) keeps the gesture, so the sheet
                // does not take it from the content.
                if (bottomSheetBehavior.L == 3 && bottomSheetBehavior.Z == pointerId) {
                    Reference scrollingChildRef = bottomSheetBehavior.V;
                    View scrollingChild = scrollingChildRef != null ? (View) scrollingChildRef.get() : null;
                    if (scrollingChild != null && scrollingChild.canScrollVertically(-1)) {
                        return false;
                    }
                }
                System.currentTimeMillis();
                Reference viewRef = bottomSheetBehavior.U;
                return viewRef != null && viewRef.get() == view;
        }
    }

    /**
     * The side sheet moves only horizontally, within a's min and max drag positions; the bottom
     * sheet returns its current left, so horizontal motion is cancelled.
     */
    @Override // widget.DragCallback
    public final int clampViewPositionHorizontal(View view, int position) {
        switch (this.mode) {
            case 0:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.behavior;
                return math.MathUtils.clamp(position, sideSheetBehavior.a.getMinDragPosition(), sideSheetBehavior.a.getMaxDragPosition());
            default:
                return view.getLeft();
        }
    }

    /**
     * Mirror of the horizontal clamp: the side sheet keeps its top, while the bottom sheet is held
     * between C() and the vertical drag range, so that range also acts as the largest allowed top.
     */
    @Override // widget.DragCallback
    public final int clampViewPositionVertical(View view, int position) {
        switch (this.mode) {
            case 0:
                return view.getTop();
            default:
                return math.MathUtils.clamp(position, ((BottomSheetBehavior) this.behavior).C(), getViewVerticalDragRange());
        }
    }

    /**
     * The side sheet range is l + o; for example, l = 300 and o = 16 give 316.
     */
    @Override // widget.DragCallback
    public int getViewHorizontalDragRange(View view) {
        switch (this.mode) {
            case 0:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.behavior;
                return sideSheetBehavior.l + sideSheetBehavior.o;
            default:
                return super.getViewHorizontalDragRange(view);
        }
    }

    @Override // widget.DragCallback
    public int getViewVerticalDragRange() {
        switch (this.mode) {
            case 1:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.behavior;
                int ignored = BottomSheetBehavior.f0;
                return bottomSheetBehavior.I ? bottomSheetBehavior.T : bottomSheetBehavior.G;
            default:
                return super.getViewVerticalDragRange();
        }
    }

    /**
     * Acts only on drag state 1: the side sheet calls w(1) when g is set, the bottom sheet calls
     * I(1) when K is set, and every other state is ignored.
     */
    @Override // widget.DragCallback
    public final void onViewDragStateChanged(int dragState) {
        switch (this.mode) {
            case 0:
                if (dragState != 1) {
                    return;
                }
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.behavior;
                if (sideSheetBehavior.g) {
                    sideSheetBehavior.w(1);
                    return;
                }
                return;
            default:
                if (dragState != 1) {
                    return;
                }
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.behavior;
                if (bottomSheetBehavior.K) {
                    bottomSheetBehavior.I(1);
                    return;
                }
                return;
        }
    }

    @Override // widget.DragCallback
    public final void onViewPositionChanged(View view, int left, int top) {
        switch (this.mode) {
            case 0:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.behavior;
                Reference siblingRef = sideSheetBehavior.q;
                View sibling = siblingRef != null ? (View) siblingRef.get() : null;
                if (sibling != null) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) sibling.getLayoutParams();
                    if (marginLayoutParams != null) {
                        // Both current edges are passed so the strategy in a can decide which one
                        // yields the sibling's margin.
                        sideSheetBehavior.a.updateSiblingMargin(marginLayoutParams, view.getLeft(), view.getRight());
                        // Reassigning the edited params object applies the new margin; changing
                        // the fields alone does not request a new layout.
                        sibling.setLayoutParams(marginLayoutParams);
                    }
                }
                Set callbacks = sideSheetBehavior.v;
                if (callbacks.isEmpty()) {
                    return;
                }
                sideSheetBehavior.a.calculateSlideOffset(left);
                Iterator iterator = callbacks.iterator();
                if (iterator.hasNext()) {
                    throw i_2.e(iterator);
                }
                return;
            default:
                ((BottomSheetBehavior) this.behavior).y(top);
                return;
        }
    }

    /**
     * Turns the release velocity and position into a target state and hands it, with true, to y
     * for the side sheet or K for the bottom sheet.
     */
    @Override // widget.DragCallback
    public final void onViewReleased(View view, float xVelocity, float yVelocity) {
        switch (this.mode) {
            case 0: {
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.behavior;
                int targetState;
                // Side order of checks: velocity toward expansion wins first, then the hide check,
                // then a fast mostly horizontal fling, and finally the nearer of the expanded and
                // hidden offsets.
                if (sideSheetBehavior.a.shouldExpandForVelocity(xVelocity)) {
                    targetState = 3;
                } else if (sideSheetBehavior.a.shouldHide(view, xVelocity)) {
                    // Once shouldHide holds, a significant swipe or a position past the hide
                    // threshold chooses 5; otherwise the sheet returns to 3.
                    if (sideSheetBehavior.a.isSwipeSignificant(xVelocity, yVelocity) || sideSheetBehavior.a.isPastHideThreshold(view)) {
                        targetState = 5;
                    } else {
                        targetState = 3;
                    }
                } else if (xVelocity != 0.0f && (Math.abs(xVelocity) > Math.abs(yVelocity))) {
                    targetState = 5;
                } else {
                    // Nearest-offset fallback: left = 100, expanded offset 0 and hidden offset
                    // -300 give distances 100 and 400, so the result is 3; a tie goes to 5.
                    int left = view.getLeft();
                    targetState = Math.abs(left - sideSheetBehavior.a.getExpandedOffset()) < Math.abs(left - sideSheetBehavior.a.getHiddenOffset()) ? 3 : 5;
                }
                sideSheetBehavior.y(view, targetState, true);
                return;
            }
            default: {
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.behavior;
                // 6 is the default and remains the result in every branch below that does not
                // overwrite it.
                int targetState = 6;
                // Upward velocity: with b set the result is 3; otherwise the result is 3 only if
                // top is at or above E, and it stays 6 if not.
                if (yVelocity < 0.0f) {
                    if (!bottomSheetBehavior.b) {
                        int top = view.getTop();
                        System.currentTimeMillis();
                        if (top <= bottomSheetBehavior.E) {
                            targetState = 3;
                        }
                    } else {
                        targetState = 3;
                    }
                } else if (bottomSheetBehavior.I && bottomSheetBehavior.J(view, yVelocity)) {
                    if (Math.abs(xVelocity) < Math.abs(yVelocity) && yVelocity > bottomSheetBehavior.d) {
                        targetState = 5;
                    } else if (view.getTop() <= (bottomSheetBehavior.C() + bottomSheetBehavior.T) / 2) {
                        if (bottomSheetBehavior.b || Math.abs(view.getTop() - bottomSheetBehavior.C()) < Math.abs(view.getTop() - bottomSheetBehavior.E)) {
                            targetState = 3;
                        }
                    } else {
                        targetState = 5;
                    }
                } else if (yVelocity == 0.0f || Math.abs(xVelocity) > Math.abs(yVelocity)) {
                    int top = view.getTop();
                    if (bottomSheetBehavior.b) {
                        if (Math.abs(top - bottomSheetBehavior.D) < Math.abs(top - bottomSheetBehavior.G)) {
                            targetState = 3;
                        } else {
                            targetState = 4;
                        }
                    } else {
                        // Without b the stops are 3, then 6 at E, then 4 at G. Example with E =
                        // 500 and G = 800: top = 300 is below E and 300 < 500, so the result is 3.
                        // Top = 700 compares distance 200 to E with distance 100 to G, so the
                        // result is 4.
                        int middleOffset = bottomSheetBehavior.E;
                        if (top < middleOffset) {
                            if (top < Math.abs(top - bottomSheetBehavior.G)) {
                                targetState = 3;
                            } else {
                                targetState = 6;
                            }
                        } else if (Math.abs(top - middleOffset) < Math.abs(top - bottomSheetBehavior.G)) {
                            targetState = 6;
                        } else {
                            targetState = 4;
                        }
                    }
                } else {
                    // The remaining case is a mostly vertical downward fling that cannot hide: 6
                    // if b is clear and top is nearer E than G, otherwise 4.
                    if (!bottomSheetBehavior.b && Math.abs(view.getTop() - bottomSheetBehavior.E) < Math.abs(view.getTop() - bottomSheetBehavior.G)) {
                        targetState = 6;
                    } else {
                        targetState = 4;
                    }
                }
                bottomSheetBehavior.K(view, targetState, true);
                return;
            }
        }
    }
}
