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

/**
 * Holds the add-to-playlist dialog's root LinearLayout, its two buttons, its two texts and the
 * playlist list.
 */
public final class DialogAddToPlaylistBinding {
    public final Button cancelButton;
    public final Button createNewButton;
    public final TextView dialogTitle;
    public final TextView emptyText;
    public final RecyclerView playlistsRecyclerView;
    private final LinearLayout rootView;

    private DialogAddToPlaylistBinding(LinearLayout linearLayout, Button button, Button button2, TextView textView, TextView textView2, RecyclerView recyclerView) {
        this.rootView = linearLayout;
        this.cancelButton = button;
        this.createNewButton = button2;
        this.dialogTitle = textView;
        this.emptyText = textView2;
        this.playlistsRecyclerView = recyclerView;
    }

    /**
     * Checks five children in order. For example, if dialogTitle is absent, emptyText and
     * playlistsRecyclerView are never looked up and the error names dialogTitle.
     */
    public static DialogAddToPlaylistBinding bind(View view) {
        // i8 tracks the current lookup so the thrown message can name it.
        int i8 = ViewIds.cancelButton;
        Button button = (Button) ViewBindings.findChildViewById(view, i8);
        if (button != null) {
            i8 = ViewIds.createNewButton;
            Button button2 = (Button) ViewBindings.findChildViewById(view, i8);
            if (button2 != null) {
                i8 = ViewIds.dialogTitle;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, i8);
                if (textView != null) {
                    i8 = ViewIds.emptyText;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i8);
                    if (textView2 != null) {
                        i8 = ViewIds.playlistsRecyclerView;
                        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, i8);
                        if (recyclerView != null) {
                            // The root must be a LinearLayout, or the cast throws
                            // ClassCastException.
                            return new DialogAddToPlaylistBinding((LinearLayout) view, button, button2, textView, textView2, recyclerView);
                        }
                    }
                }
            }
        }
        // Thrown only when one of the lookups above returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i8)));
    }

    public static DialogAddToPlaylistBinding inflate(LayoutInflater layoutInflater) {
        // Never attaches the view to any parent.
        return inflate(layoutInflater, null, false);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static DialogAddToPlaylistBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z8) {
        // attachToRoot is always false here. When z8 is true, the view is attached afterwards with
        // addView, so viewGroup must not be null.
        View viewInflate = layoutInflater.inflate(LayoutIds.dialog_add_to_playlist, viewGroup, false);
        if (z8) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }
}
