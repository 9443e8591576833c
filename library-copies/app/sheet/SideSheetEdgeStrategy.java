/*
 * Supplies the geometry of a side sheet for one of two edges. Edge 0 anchors the sheet on the
 * left, with positions growing toward expansion; any other value anchors it on the right, measured
 * back from m. Callers holding it as a ViewFinder ask it for clamp bounds, expanded and hidden
 * offsets, release decisions, slide fractions and which margin field to write. Every value is
 * computed from the behavior's fields k, l, m, n and o at call time, so results follow any change
 * to them.
 */
package app.sheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

import widget.ViewFinder;

public final class SideSheetEdgeStrategy extends ViewFinder {
    public final int edge;
    public final SideSheetBehavior behavior;

    public SideSheetEdgeStrategy(SideSheetBehavior sideSheetBehavior, int edge) {
        super();
        this.edge = edge;
        this.behavior = sideSheetBehavior;
    }

    /**
     * Edge 0 expands on positive velocity and the other edge on negative velocity, that is, on
     * motion away from the hidden offset.
     */
    @Override // widget.ViewFinder
    public final boolean shouldExpandForVelocity(float velocity) {
        switch (this.edge) {
            case 0:
                return velocity > 0.0f;
            default:
                return velocity < 0.0f;
        }
    }

    /**
     * Edge 0 compares the right edge with half of expanded minus hidden offset; the other edge
     * uses the midpoint between the expanded offset and m. Example: m = 1080, l = 300 and o = 16
     * give an expanded offset of 764, so a left edge beyond 922 counts as past.
     */
    @Override // widget.ViewFinder
    public final boolean isPastHideThreshold(View view) {
        switch (this.edge) {
            case 0:
                return view.getRight() < (getExpandedOffset() - getHiddenOffset()) / 2;
            default:
                return view.getLeft() > (getExpandedOffset() + this.behavior.m) / 2;
        }
    }

    /**
     * Both edges use the same rule: the primary velocity must outweigh the other one and exceed
     * 500 in magnitude.
     */
    @Override // widget.ViewFinder
    public final boolean isSwipeSignificant(float velocity, float otherVelocity) {
        switch (this.edge) {
            case 0:
                return Math.abs(velocity) > Math.abs(otherVelocity) && Math.abs(velocity) > 500.0f;
            default:
                return Math.abs(velocity) > Math.abs(otherVelocity) && Math.abs(velocity) > 500.0f;
        }
    }

    /**
     * Projects the leading edge by k times the velocity and reports true when that projection lies
     * more than 0.5 from zero in either direction.
     */
    @Override // widget.ViewFinder
    public final boolean shouldHide(View view, float velocity) {
        switch (this.edge) {
            case 0:
                float leftProjection = view.getLeft() + (this.behavior.k * velocity);
                return Math.abs(leftProjection) > 0.5f;
            default:
                float rightProjection = view.getRight() + (this.behavior.k * velocity);
                return Math.abs(rightProjection) > 0.5f;
        }
    }

    @Override // widget.ViewFinder
    public final void setEdgeMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int margin) {
        switch (this.edge) {
            case 0:
                marginLayoutParams.leftMargin = margin;
                break;
            default:
                marginLayoutParams.rightMargin = margin;
                break;
        }
    }

    /**
     * Ignores positions beyond m. Edge 0 writes the third argument directly as the left margin.
     * The other edge sets the right margin to m minus position; for example, m = 1080 and position
     * 764 give 316.
     */
    @Override // widget.ViewFinder
    public final void updateSiblingMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int position, int margin) {
        switch (this.edge) {
            case 0:
                if (position > this.behavior.m) {
                    break;
                } else {
                    marginLayoutParams.leftMargin = margin;
                }
                break;
            default:
                int outerEdge = this.behavior.m;
                if (position > outerEdge) {
                    break;
                } else {
                    marginLayoutParams.rightMargin = outerEdge - position;
                }
                break;
        }
    }

    @Override // widget.ViewFinder
    public final int getSheetMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        switch (this.edge) {
            case 0:
                return marginLayoutParams.leftMargin;
            default:
                return marginLayoutParams.rightMargin;
        }
    }

    /**
     * Maps a position to a fraction that is 0 at the hidden offset and 1 at the expanded one. On
     * the right edge, m = 1080 and expanded offset 764 turn position 922 into 158 / 316 = 0.5.
     * Equal offsets give a zero divisor, which yields an infinite or NaN float rather than an
     * exception.
     */
    @Override // widget.ViewFinder
    public final float calculateSlideOffset(int position) {
        switch (this.edge) {
            case 0:
                float hiddenOffset = getHiddenOffset();
                return (position - hiddenOffset) / (getExpandedOffset() - hiddenOffset);
            default:
                float outerEdge = this.behavior.m;
                return (outerEdge - position) / (outerEdge - getExpandedOffset());
        }
    }

    @Override // widget.ViewFinder
    public final int getSiblingMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        switch (this.edge) {
            case 0:
                return marginLayoutParams.leftMargin;
            default:
                return marginLayoutParams.rightMargin;
        }
    }

    /**
     * Clamped at zero. Edge 0 uses n + o; the other edge uses m - l - o, for example 1080 - 300 -
     * 16 = 764.
     */
    @Override // widget.ViewFinder
    public final int getExpandedOffset() {
        switch (this.edge) {
            case 0:
                SideSheetBehavior sideSheetBehavior = this.behavior;
                return Math.max(0, sideSheetBehavior.n + sideSheetBehavior.o);
            default:
                SideSheetBehavior sideSheetBehavior2 = this.behavior;
                return Math.max(0, sideSheetBehavior2.m - sideSheetBehavior2.l - sideSheetBehavior2.o);
        }
    }

    /**
     * Edge 0 places the hidden sheet wholly left of zero at -(l + o); the other edge places it at
     * m.
     */
    @Override // widget.ViewFinder
    public final int getHiddenOffset() {
        switch (this.edge) {
            case 0:
                SideSheetBehavior sideSheetBehavior = this.behavior;
                return -sideSheetBehavior.l - sideSheetBehavior.o;
            default:
                return this.behavior.m;
        }
    }

    /**
     * Together with getMinDragPosition this bounds horizontal dragging: the range is [-l, o] for
     * edge 0 and [expanded offset, m] otherwise.
     */
    @Override // widget.ViewFinder
    public final int getMaxDragPosition() {
        switch (this.edge) {
            case 0:
                return this.behavior.o;
            default:
                return this.behavior.m;
        }
    }

    @Override // widget.ViewFinder
    public final int getMinDragPosition() {
        switch (this.edge) {
            case 0:
                return -this.behavior.l;
            default:
                return getExpandedOffset();
        }
    }

    /**
     * Adds o beyond the right edge for edge 0 and subtracts it from the left edge otherwise.
     */
    @Override // widget.ViewFinder
    public final int getOuterEdge(View view) {
        switch (this.edge) {
            case 0:
                return view.getRight() + this.behavior.o;
            default:
                return view.getLeft() - this.behavior.o;
        }
    }

    @Override // widget.ViewFinder
    public final int getParentInnerEdge(CoordinatorLayout coordinatorLayout) {
        switch (this.edge) {
            case 0:
                return coordinatorLayout.getLeft();
            default:
                return coordinatorLayout.getRight();
        }
    }

    /**
     * Returns 1 for edge 0 and 0 otherwise; nothing else in this class reads these values.
     */
    @Override // widget.ViewFinder
    public final int getSheetEdge() {
        switch (this.edge) {
            case 0:
                return 1;
            default:
                return 0;
        }
    }
}
