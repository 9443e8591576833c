/*
 * Handles touches on the floating window in one of three ways, chosen by mode. Mode 0 drags the
 * window only while the service is collapsed and toggles compact mode on a tap. Mode 1 just drags,
 * and any other value resizes. ACTION_DOWN stores start values in the four caller-owned refs and
 * later events read them, so a MOVE without a prior DOWN uses stale or zero values. Every change
 * is written into the service's shared layoutParams in place and pushed with updateViewLayout.
 * Resizing also changes the service's scale.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.math.MathUtils;

import com.evvolia.app.FloatWindowService;

import kotlin.jvm.internal.Ref.FloatRef;
import kotlin.jvm.internal.Ref.IntRef;

/**
 * 浮窗触摸监听
 * 模式0：collapsed 状态下拖动浮窗，轻点切换；模式1：拖动浮窗；其他模式：拖动缩放浮窗
 */
public final class FloatWindowDragListener implements View.OnTouchListener {
    /**
     * The four refs carry state from ACTION_DOWN to later events. In resize modes startWindowX and
     * startWindowY hold the window width and height, not its position.
     */
    public final int mode;
    /**
     * Supplies layoutParams, floatView, windowManager, screen metrics and resources, all read
     * fresh on each event.
     */
    public final FloatWindowService service;
    public final IntRef startWindowX;
    public final IntRef startWindowY;
    public final FloatRef touchDownX;
    public final FloatRef touchDownY;

    public FloatWindowDragListener(FloatWindowService service, IntRef startWindowX,
            IntRef startWindowY, FloatRef touchDownX,
            FloatRef touchDownY) {
        // This constructor always selects mode 0.
        this.mode = 0;
        this.service = service;
        this.startWindowX = startWindowX;
        this.startWindowY = startWindowY;
        this.touchDownX = touchDownX;
        this.touchDownY = touchDownY;
    }

    /**
     * Unlike the mode 0 constructor, this one takes startWindowX before service and the mode last.
     */
    public FloatWindowDragListener(IntRef startWindowX, FloatWindowService service,
            IntRef startWindowY, FloatRef touchDownX,
            FloatRef touchDownY, int mode) {
        this.mode = mode;
        this.startWindowX = startWindowX;
        this.service = service;
        this.startWindowY = startWindowY;
        this.touchDownX = touchDownX;
        this.touchDownY = touchDownY;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FloatWindowService service = this.service;
        IntRef startWindowX = this.startWindowX;
        IntRef startWindowY = this.startWindowY;
        FloatRef touchDownX = this.touchDownX;
        FloatRef touchDownY = this.touchDownY;

        // lp may be null. DOWN then records zeros, and MOVE consumes the event without moving
        // anything.
        WindowManager.LayoutParams lp = service.layoutParams;

        // mode is fixed at construction, so one listener instance always handles the same gesture.
        switch (mode) {
            case 0:
                // 只在 collapsed 状态下处理
                if (!service.collapsed) {
                    // Returning false lets the view handle the touch itself while expanded.
                    return false;
                }

                // getAction is compared whole, so actions that carry pointer index bits, such as a
                // second finger going down, match no case and return false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // The start position and the raw touch point are saved, so MOVE works from
                        // fixed origins.
                        startWindowX.element = lp != null ? lp.x : 0;
                        startWindowY.element = lp != null ? lp.y : 0;
                        touchDownX.element = event.getRawX();
                        touchDownY.element = event.getRawY();
                        return true;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // Without layoutParams there is nothing to move, but the event is still
                        // consumed and the gesture continues.
                        if (lp == null)
                            return true;

                        // 优先使用实际View尺寸
                        int currentWidth = lp.width;
                        int currentHeight = lp.height;
                        // lp.width and lp.height may be WRAP_CONTENT or MATCH_PARENT, which are
                        // negative, so the measured size replaces them once the view has been laid
                        // out.
                        if (service.floatView != null && service.floatView.getWidth() > 0) {
                            currentWidth = service.floatView.getWidth();
                        }
                        if (service.floatView != null && service.floatView.getHeight() > 0) {
                            currentHeight = service.floatView.getHeight();
                        }

                        // Offsets are measured from the touch-down point and added to the start
                        // position each time, so truncation to int never builds up over many
                        // moves.
                        int moveX = (int) (event.getRawX() - touchDownX.element);
                        int moveY = (int) (event.getRawY() - touchDownY.element);
                        // Bounds passed are 0 and screen size minus window size. Example: a 1080
                        // px screen and a 300 px window give 0 and 780.
                        lp.x = MathUtils.clamp(startWindowX.element + moveX, 0, service.getScreenMetrics().widthPixels - currentWidth);
                        lp.y = MathUtils.clamp(startWindowY.element + moveY, 0, service.getScreenMetrics().heightPixels - currentHeight);
                        // Any exception from updateViewLayout, for example when the view is not
                        // attached, is dropped and the gesture keeps going.
                        try {
                            // When windowManager is null, lp changes but the window on screen is
                            // not updated.
                            if (service.windowManager != null) {
                                service.windowManager.updateViewLayout(service.floatView, lp);
                            }
                        } catch (Exception ignored) {
                        }
                        return true;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // Travel is measured from touch-down, so a drag that ends back near its
                        // start still counts as a tap. Example: raw travel of 15 and -20 toggles,
                        // while 21 on either axis does not.
                        float dx = event.getRawX() - touchDownX.element;
                        float dy = event.getRawY() - touchDownY.element;
                        // A tap allows up to 20 raw pixels of travel on each axis, inclusive. A
                        // cancel within that range also toggles.
                        boolean isClick = !(Math.abs(dx) > 20) && !(Math.abs(dy) > 20);
                        if (isClick) {
                            // The toggle keeps whatever position earlier MOVE events set.
                            service.toggleCompact();
                        }
                        return true;
                    }
                }
                // Other actions in mode 0 are left unhandled.
                return false;

            // Same drag as mode 0 but without the collapsed check, and lifting never toggles
            // anything.
            case 1:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startWindowX.element = lp != null ? lp.x : 0;
                        startWindowY.element = lp != null ? lp.y : 0;
                        touchDownX.element = event.getRawX();
                        touchDownY.element = event.getRawY();
                        return true;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (lp == null)
                            return true;

                        // 优先使用实际View尺寸
                        int currentWidth = lp.width;
                        int currentHeight = lp.height;
                        // As in mode 0, the measured size is preferred over the lp values, so the
                        // clamp bounds use the real window size.
                        if (service.floatView != null && service.floatView.getWidth() > 0) {
                            currentWidth = service.floatView.getWidth();
                        }
                        if (service.floatView != null && service.floatView.getHeight() > 0) {
                            currentHeight = service.floatView.getHeight();
                        }

                        int moveX = (int) (event.getRawX() - touchDownX.element);
                        int moveY = (int) (event.getRawY() - touchDownY.element);
                        // Example: start x 100 and a finger moved 50 px right give x 150, provided
                        // the window still fits.
                        lp.x = MathUtils.clamp(startWindowX.element + moveX, 0, service.getScreenMetrics().widthPixels - currentWidth);
                        lp.y = MathUtils.clamp(startWindowY.element + moveY, 0, service.getScreenMetrics().heightPixels - currentHeight);
                        try {
                            if (service.windowManager != null) {
                                service.windowManager.updateViewLayout(service.floatView, lp);
                            }
                        } catch (Exception ignored) {
                        }
                        return true;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // UP and CANCEL are consumed, so the view's own touch handling never
                        // receives them.
                        return true;
                }
                return false;

            // Any mode other than 0 and 1 resizes while keeping lp.x and lp.y, unless the new size
            // would cross an edge.
            default:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // 记录按下时的窗口尺寸
                        startWindowX.element = lp != null ? lp.width : 0;
                        startWindowY.element = lp != null ? lp.height : 0;
                        touchDownX.element = event.getRawX();
                        touchDownY.element = event.getRawY();
                        return true;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // With no layoutParams the event is consumed and nothing changes.
                        if (lp != null) {
                            // Minimum width is 240dp, so 480 px at density 2.
                            int minWidth = (int) (240 * service.getResources().getDisplayMetrics().density);
                            // Ratio of the size at touch-down. It only caps the width by the room
                            // below the window.
                            float aspectRatio = (float) startWindowY.element / startWindowX.element;
                            // The larger of the horizontal and vertical offsets drives the resize,
                            // so dragging right or down grows the window. Example: dx 30 and dy
                            // -50 give 30.
                            int delta = Math.max((int) (event.getRawX() - touchDownX.element),
                                    (int) (event.getRawY() - touchDownY.element));

                            // 新宽度不能超出屏幕右边界和（按宽高比换算的）下边界
                            int maxByWidth = service.getScreenMetrics().widthPixels - lp.x;
                            // Room to the right edge is kept at least 1. Example: a 1080 px screen
                            // with lp.x 200 gives 880.
                            if (maxByWidth < 1) {
                                maxByWidth = 1;
                            }
                            int maxByHeight;
                            // A recorded width of 0 makes the ratio Infinity or NaN rather than
                            // throwing. NaN fails this test, and Infinity yields a cap of 1.
                            if (aspectRatio > 0.0F) {
                                // Widest width whose proportional height still fits below lp.y.
                                // Example: ratio 0.5 and 600 px of room allow 1200 px.
                                maxByHeight = (int) ((service.getScreenMetrics().heightPixels - lp.y) / aspectRatio);
                                if (maxByHeight < 1) {
                                    maxByHeight = 1;
                                }
                            } else {
                                // Without a positive ratio the vertical cap is just the screen
                                // width, so only the right edge limits the width.
                                maxByHeight = service.getScreenMetrics().widthPixels;
                            }
                            int maxWidth = Math.min(maxByWidth, maxByHeight);
                            // When the room is smaller than minWidth, minWidth wins and the
                            // position is pulled back inward below.
                            int upperWidth = maxWidth < minWidth ? minWidth : maxWidth;
                            // Example at density 2 (minimum 480) with 880 px of room: start width
                            // 600 and delta 30 give 630, and delta -200 gives 480.
                            int newWidth = MathUtils.clamp(startWindowX.element + delta, minWidth, upperWidth);
                            lp.width = newWidth;

                            // 按宽度计算内容缩放比例，并据此确定高度
                            float density = service.getResources().getDisplayMetrics().density;
                            // At a width of 280dp the content scale is 1.0.
                            float baseWidth = 280 * density;
                            // maxScale is how many 280dp widths fit across the screen. Example:
                            // 1080 px at density 2 gives about 1.93.
                            float maxScale = service.getScreenMetrics().widthPixels / baseWidth;
                            // Scale is width over 280dp, with 0.85 and screen width over 280dp (at
                            // least 1.0) passed as bounds. Example at density 2 on a 1080 px
                            // screen: width 840 gives 1.5.
                            float scale = MathUtils.clamp(newWidth / baseWidth, 0.85F, maxScale < 1.0F ? 1.0F : maxScale);
                            // The scale is applied to the content and stored on the service during
                            // the same move event.
                            service.applyScale(scale);
                            service.scale = scale;
                            // Height follows the scale, not the ratio: 40dp plus 90dp times scale,
                            // with 120dp as lower bound. Example at density 2 and scale 1.5: 80 +
                            // 270 = 350 px.
                            int newHeight = lp.height = MathUtils.clamp((int) (40.0F * density + 90.0F * density * scale),
                                    (int) (120 * density), service.getScreenMetrics().heightPixels);
                            // Position is rechecked because the new size may push the window past
                            // the right or bottom edge.
                            lp.x = MathUtils.clamp(lp.x, 0, service.getScreenMetrics().widthPixels - newWidth);
                            lp.y = MathUtils.clamp(lp.y, 0, service.getScreenMetrics().heightPixels - newHeight);
                            // Layout errors are dropped, and lp keeps its updated values for the
                            // next event.
                            try {
                                if (service.windowManager != null) {
                                    service.windowManager.updateViewLayout(service.floatView, lp);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        return true;
                    }
                }
                // UP and CANCEL are not handled in resize mode, so they return false and pass on
                // to the view.
                return false;
        }
    }
}
