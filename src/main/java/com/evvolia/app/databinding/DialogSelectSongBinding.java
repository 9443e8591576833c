/*
 * Binds the song-selection dialog layout, whose root is a FrameLayout holding a cancel button, an
 * icon, a title, a quota badge and a RecyclerView. Both inflate overloads load
 * LayoutIds.dialog_select_song and pass the root to bind, which looks up the five children in
 * order and returns a binding only if every one is found. getRoot and getRootLayout return that
 * same root.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class DialogSelectSongBinding {
    private final FrameLayout rootView;

    public final Button cancelButton;

    public final ImageView dialogIcon;

    public final TextView dialogTitle;

    public final TextView quotaBadge;

    /**
     * Only the RecyclerView reference is bound; no adapter or layout manager is set in this class.
     */
    public final RecyclerView songSelectRecyclerView;

    private DialogSelectSongBinding(FrameLayout rootView, Button cancelButton, ImageView dialogIcon,
            TextView dialogTitle, TextView quotaBadge, RecyclerView songSelectRecyclerView) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.dialogIcon = dialogIcon;
        this.dialogTitle = dialogTitle;
        this.quotaBadge = quotaBadge;
        this.songSelectRecyclerView = songSelectRecyclerView;
    }

    public FrameLayout getRootLayout() {
        return rootView;
    }

    public static DialogSelectSongBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public View getRoot() {
        return getRootLayout();
    }

    public static DialogSelectSongBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent, when given, only supplies layout params at inflation; attaching happens on
        // the next line.
        View root = inflater.inflate(LayoutIds.dialog_select_song, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogSelectSongBinding bind(View rootView) {
        // Stops at the first missing view; id then holds its resource id.
        int id;
        missingId: {
            id = ViewIds.cancelButton;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = ViewIds.dialogIcon;
            ImageView dialogIcon = ViewBindings.findChildViewById(rootView, id);
            if (dialogIcon == null) {
                break missingId;
            }

            id = ViewIds.dialogTitle;
            TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (dialogTitle == null) {
                break missingId;
            }

            id = ViewIds.quotaBadge;
            TextView quotaBadge = ViewBindings.findChildViewById(rootView, id);
            if (quotaBadge == null) {
                break missingId;
            }

            id = ViewIds.songSelectRecyclerView;
            RecyclerView songSelectRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (songSelectRecyclerView == null) {
                break missingId;
            }

            // Cast matches this layout's FrameLayout root; a root of another class throws
            // ClassCastException even when all five children were found.
            return new DialogSelectSongBinding((FrameLayout) rootView, cancelButton, dialogIcon, dialogTitle,
                    quotaBadge, songSelectRecyclerView);
        }
        // With cancelButton, dialogIcon and dialogTitle present but quotaBadge absent, id holds
        // ViewIds.quotaBadge and the thrown message reads Missing required view with ID: followed
        // by that resource's full name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
