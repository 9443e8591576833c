/*
 * Calls View methods for matrix transforms, frame bounds and transition visibility, catching
 * NoSuchMethodError so that a method missing at run time is not tried again. Each static flag
 * starts true and turns false after the first failure; from then on that operation does nothing.
 * On API 28, transition visibility goes through the u_2 superclass instead.
 */
package app.transition;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;

import q0.u_2;

public class ViewUtilsImpl extends u_2 {

	/**
	 * The flags are static, so one failure turns the call off for every instance.
	 */
	public static boolean sTransformMatrixToGlobalAvailable = true;

	public static boolean sTransformMatrixToLocalAvailable = true;

	public static boolean sLeftTopRightBottomAvailable = true;

	public static boolean sTransitionVisibilityAvailable = true;

	public void transformMatrixToGlobal(View view, Matrix matrix) {
		if (sTransformMatrixToGlobalAvailable) {
			try {
				view.transformMatrixToGlobal(matrix);
			} catch (NoSuchMethodError error) {
				sTransformMatrixToGlobalAvailable = false;
			}
		}
	}

	public void transformMatrixToLocal(View view, Matrix matrix) {
		if (sTransformMatrixToLocalAvailable) {
			try {
				view.transformMatrixToLocal(matrix);
			} catch (NoSuchMethodError error) {
				sTransformMatrixToLocalAvailable = false;
			}
		}
	}

	public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
		if (sLeftTopRightBottomAvailable) {
			try {
				view.setLeftTopRightBottom(left, top, right, bottom);
			} catch (NoSuchMethodError error) {
				sLeftTopRightBottomAvailable = false;
			}
		}
	}

	@Override
	public void G(View view, int visibility) {
		if (Build.VERSION.SDK_INT == 28) {
			super.G(view, visibility);
		} else if ( sTransitionVisibilityAvailable) {
			try {
				view.setTransitionVisibility(visibility);
			} catch (NoSuchMethodError error) {
				sTransitionVisibilityAvailable = false;
			}
		}
	}}
