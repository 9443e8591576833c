/*
 * Wraps the add-to-playlist dialog layout in typed references to its two buttons, two text views
 * and the list. inflate() creates the tree, and bind() resolves five required children before
 * building the holder. If any child is missing from the layout, bind() throws, so every field of a
 * returned binding was found by lookup.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class DialogAddToPlaylistBinding {
    public final Button cancelButton;
    public final Button createNewButton;
    public final TextView dialogTitle;
    public final TextView emptyText;
    public final RecyclerView playlistsRecyclerView;
    /**
     * The dialog's top-level view, cast to LinearLayout in bind(); getRoot() hands it out
     * unchanged.
     */
    private final LinearLayout rootView;

    private DialogAddToPlaylistBinding(LinearLayout rootView, Button cancelButton, Button createNewButton, TextView dialogTitle, TextView emptyText, RecyclerView playlistsRecyclerView) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.createNewButton = createNewButton;
        this.dialogTitle = dialogTitle;
        this.emptyText = emptyText;
        this.playlistsRecyclerView = playlistsRecyclerView;
    }

    public static DialogAddToPlaylistBinding bind(View view) {
        // id tracks the current lookup so the thrown message can name it.
        int id = ViewIds.cancelButton;
        // Lookups run in the order cancelButton, createNewButton, dialogTitle, emptyText,
        // playlistsRecyclerView, and each one runs only after the previous one was found.
        Button cancelButton = ViewBindings.findChildViewById(view, id);
        if (cancelButton != null) {
            id = ViewIds.createNewButton;
            Button createNewButton = ViewBindings.findChildViewById(view, id);
            if (createNewButton != null) {
                id = ViewIds.dialogTitle;
                TextView dialogTitle = ViewBindings.findChildViewById(view, id);
                if (dialogTitle != null) {
                    id = ViewIds.emptyText;
                    TextView emptyText = ViewBindings.findChildViewById(view, id);
                    if (emptyText != null) {
                        id = ViewIds.playlistsRecyclerView;
                        RecyclerView playlistsRecyclerView = ViewBindings.findChildViewById(view, id);
                        if (playlistsRecyclerView != null) {
                            // The cast requires the passed view itself to be a LinearLayout;
                            // otherwise ClassCastException is thrown even though all five children
                            // were found.
                            return new DialogAddToPlaylistBinding((LinearLayout) view, cancelButton, createNewButton, dialogTitle, emptyText, playlistsRecyclerView);
                        }
                    }
                }
            }
        }
        // If, say, dialogTitle is absent, the two buttons are found, id is ViewIds.dialogTitle,
        // and the NullPointerException text ends in that ID's resource name, which getResourceName
        // resolves at throw time.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static DialogAddToPlaylistBinding inflate(LayoutInflater inflater) {
        // With a null parent, the inflater has no container from which to build the root's layout
        // params.
        return inflate(inflater, null, false);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static DialogAddToPlaylistBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. When attachToParent is true, the view is attached afterwards with
        // addView, so parent must not be null.
        View root = inflater.inflate(LayoutIds.dialog_add_to_playlist, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
