/*
 * Overrides the ViewUtilsImpl operations with direct calls to View methods present from API 29, so
 * none of them goes through the NoSuchMethodError fallbacks of the base class.
 */
package app.transition;

import android.graphics.Matrix;
import android.view.View;

public final class ViewUtilsApi29 extends ViewUtilsImpl {
    @Override
    public final void F(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public final float q(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public final void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    /**
     * This override also skips the base class's API 28 special case.
     */
    @Override
    public final void G(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }

    @Override
    public final void transformMatrixToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public final void transformMatrixToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }}
