/*
 * Binds the floating-window layout, whose FrameLayout root holds eleven named views: close and
 * resize-handle texts, a content LinearLayout, a FrameLayout drag handle, eye, next and play/pause
 * image buttons, a progress bar, and lyric, song-name and time texts. Callers inflate
 * LayoutIds.float_window or pass an existing root to bind, which looks up every view by id under
 * the root. Missing any one makes bind throw a NullPointerException with the resource name, so a
 * returned binding has all eleven fields set.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FloatWindowBinding {
    private final FrameLayout rootView;

    /**
     * floatClose and floatResizeHandle are TextViews, not buttons; the declared types must match
     * the views in the layout or bind throws ClassCastException.
     */
    public final TextView floatClose;

    public final LinearLayout floatContent;

    /**
     * Bound as a FrameLayout child, separate from the FrameLayout rootView.
     */
    public final FrameLayout floatDragHandle;

    public final ImageButton floatEye;

    public final TextView floatLyric;

    public final ImageButton floatNext;

    public final ImageButton floatPlayPause;

    public final ProgressBar floatProgress;

    public final TextView floatResizeHandle;

    public final TextView floatSongName;

    public final TextView floatTime;

    private FloatWindowBinding(FrameLayout rootView, TextView floatClose, LinearLayout floatContent,
            FrameLayout floatDragHandle, ImageButton floatEye, TextView floatLyric,
            ImageButton floatNext, ImageButton floatPlayPause, ProgressBar floatProgress,
            TextView floatResizeHandle, TextView floatSongName, TextView floatTime) {
        this.rootView = rootView;
        this.floatClose = floatClose;
        this.floatContent = floatContent;
        this.floatDragHandle = floatDragHandle;
        this.floatEye = floatEye;
        this.floatLyric = floatLyric;
        this.floatNext = floatNext;
        this.floatPlayPause = floatPlayPause;
        this.floatProgress = floatProgress;
        this.floatResizeHandle = floatResizeHandle;
        this.floatSongName = floatSongName;
        this.floatTime = floatTime;
    }

    public FrameLayout getRootLayout() {
        return rootView;
    }

    /**
     * Detached inflation with a null parent; the result is in no container until the caller adds
     * getRoot() somewhere.
     */
    public static FloatWindowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public View getRoot() {
        return getRootLayout();
    }

    public static FloatWindowBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent argument supplies layout params only; attaching is deferred to addView so
        // bind gets the inflated root.
        View root = inflater.inflate(LayoutIds.float_window, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FloatWindowBinding bind(View rootView) {
        // Stops at the first missing view; id then holds its resource id.
        int id;
        missingId: {
            // Eleven lookups follow in fixed order; the first absent id ends the block with id
            // still set to it.
            id = ViewIds.floatClose;
            TextView floatClose = ViewBindings.findChildViewById(rootView, id);
            if (floatClose == null) {
                break missingId;
            }

            id = ViewIds.floatContent;
            LinearLayout floatContent = ViewBindings.findChildViewById(rootView, id);
            if (floatContent == null) {
                break missingId;
            }

            id = ViewIds.floatDragHandle;
            FrameLayout floatDragHandle = ViewBindings.findChildViewById(rootView, id);
            if (floatDragHandle == null) {
                break missingId;
            }

            id = ViewIds.floatEye;
            ImageButton floatEye = ViewBindings.findChildViewById(rootView, id);
            if (floatEye == null) {
                break missingId;
            }

            id = ViewIds.floatLyric;
            TextView floatLyric = ViewBindings.findChildViewById(rootView, id);
            if (floatLyric == null) {
                break missingId;
            }

            id = ViewIds.floatNext;
            ImageButton floatNext = ViewBindings.findChildViewById(rootView, id);
            if (floatNext == null) {
                break missingId;
            }

            id = ViewIds.floatPlayPause;
            ImageButton floatPlayPause = ViewBindings.findChildViewById(rootView, id);
            if (floatPlayPause == null) {
                break missingId;
            }

            id = ViewIds.floatProgress;
            ProgressBar floatProgress = ViewBindings.findChildViewById(rootView, id);
            if (floatProgress == null) {
                break missingId;
            }

            id = ViewIds.floatResizeHandle;
            TextView floatResizeHandle = ViewBindings.findChildViewById(rootView, id);
            if (floatResizeHandle == null) {
                break missingId;
            }

            id = ViewIds.floatSongName;
            TextView floatSongName = ViewBindings.findChildViewById(rootView, id);
            if (floatSongName == null) {
                break missingId;
            }

            id = ViewIds.floatTime;
            TextView floatTime = ViewBindings.findChildViewById(rootView, id);
            if (floatTime == null) {
                break missingId;
            }

            // Casting rootView to FrameLayout happens last, so a wrong root class surfaces only
            // after all eleven children were found.
            return new FloatWindowBinding((FrameLayout) rootView, floatClose, floatContent, floatDragHandle,
                    floatEye, floatLyric, floatNext, floatPlayPause, floatProgress, floatResizeHandle, floatSongName,
                    floatTime);
        }
        // For example, if floatClose through floatPlayPause are present but floatProgress is
        // absent, id is ViewIds.floatProgress and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
