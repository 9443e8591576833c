/*
 * Gives typed access to the views of the create-playlist dialog layout: two buttons and two text
 * inputs, held in public final fields. The inflate overloads build the tree from
 * LayoutIds.dialog_create_playlist and hand its root to bind, which looks up each child by id and
 * throws if one is absent. A binding is only constructed after all four lookups succeed, so none
 * of its view fields is null.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class DialogCreatePlaylistBinding {
    private final LinearLayout rootView;

    public final Button cancelButton;

    public final Button createButton;

    public final EditText playlistDescInput;

    public final EditText playlistNameInput;

    private DialogCreatePlaylistBinding(LinearLayout rootView, Button cancelButton,
            Button createButton, EditText playlistDescInput, EditText playlistNameInput) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.createButton = createButton;
        this.playlistDescInput = playlistDescInput;
        this.playlistNameInput = playlistNameInput;
    }

    public LinearLayout getRootLayout() {
        return rootView;
    }

    public static DialogCreatePlaylistBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public View getRoot() {
        return getRootLayout();
    }

    public static DialogCreatePlaylistBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the parent only lends layout params to the root; the addView
        // below does the attaching, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(LayoutIds.dialog_create_playlist, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogCreatePlaylistBinding bind(View rootView) {
        // Stops at the first missing view; id then holds its resource id.
        int id;
        missingId: {
            id = ViewIds.cancelButton;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = ViewIds.createButton;
            Button createButton = ViewBindings.findChildViewById(rootView, id);
            if (createButton == null) {
                break missingId;
            }

            id = ViewIds.playlistDescInput;
            EditText playlistDescInput = ViewBindings.findChildViewById(rootView, id);
            if (playlistDescInput == null) {
                break missingId;
            }

            id = ViewIds.playlistNameInput;
            EditText playlistNameInput = ViewBindings.findChildViewById(rootView, id);
            if (playlistNameInput == null) {
                break missingId;
            }

            // The cast means the layout's root must be a LinearLayout, else this throws
            // ClassCastException.
            return new DialogCreatePlaylistBinding((LinearLayout) rootView, cancelButton, createButton, playlistDescInput,
                    playlistNameInput);
        }
        // Reached only by a break. If cancelButton is found but createButton is not, id still
        // holds ViewIds.createButton and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
