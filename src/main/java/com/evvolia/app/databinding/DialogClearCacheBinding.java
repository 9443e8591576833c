/*
 * Binds the clear-cache dialog layout to typed references. inflate() builds the tree, optionally
 * attaches it to a parent, and passes the root to bind(). bind() resolves six required children,
 * four buttons, the downloaded-songs list and the empty text, in a fixed order before calling the
 * private constructor. A binding is returned only once every child has been found; otherwise
 * bind() throws.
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

public final class DialogClearCacheBinding {
    public final Button cancelButton;
    public final Button clearAllButton;
    public final Button deleteButton;
    public final RecyclerView downloadedSongsRecyclerView;
    public final TextView emptyText;
    /**
     * The dialog's top-level view; bind() casts the passed view to LinearLayout, so any other root
     * type throws ClassCastException.
     */
    private final LinearLayout rootView;
    public final Button selectAllButton;

    private DialogClearCacheBinding(LinearLayout rootView, Button cancelButton, Button clearAllButton, Button deleteButton, RecyclerView downloadedSongsRecyclerView, TextView emptyText, Button selectAllButton) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.clearAllButton = clearAllButton;
        this.deleteButton = deleteButton;
        this.downloadedSongsRecyclerView = downloadedSongsRecyclerView;
        this.emptyText = emptyText;
        this.selectAllButton = selectAllButton;
    }

    public static DialogClearCacheBinding bind(View view) {
        // id follows each lookup, so the exception reports exactly the ID that was not found.
        int id = ViewIds.cancelButton;
        // The six lookups run in the order cancelButton, clearAllButton, deleteButton,
        // downloadedSongsRecyclerView, emptyText, selectAllButton, and because of the nesting a
        // failed lookup skips the rest.
        Button cancelButton = ViewBindings.findChildViewById(view, id);
        if (cancelButton != null) {
            id = ViewIds.clearAllButton;
            Button clearAllButton = ViewBindings.findChildViewById(view, id);
            if (clearAllButton != null) {
                id = ViewIds.deleteButton;
                Button deleteButton = ViewBindings.findChildViewById(view, id);
                if (deleteButton != null) {
                    id = ViewIds.downloadedSongsRecyclerView;
                    RecyclerView downloadedSongsRecyclerView = ViewBindings.findChildViewById(view, id);
                    if (downloadedSongsRecyclerView != null) {
                        id = ViewIds.emptyText;
                        TextView emptyText = ViewBindings.findChildViewById(view, id);
                        if (emptyText != null) {
                            id = ViewIds.selectAllButton;
                            // Looked up last, so its absence is reported only when the other five
                            // are present.
                            Button selectAllButton = ViewBindings.findChildViewById(view, id);
                            if (selectAllButton != null) {
                                return new DialogClearCacheBinding((LinearLayout) view, cancelButton, clearAllButton, deleteButton, downloadedSongsRecyclerView, emptyText, selectAllButton);
                            }
                        }
                    }
                }
            }
        }
        // If deleteButton is missing, for instance, only the first two buttons were found, id
        // equals ViewIds.deleteButton, and that ID's resource name is appended to the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static DialogClearCacheBinding inflate(LayoutInflater inflater) {
        // No parent and no attaching, so the caller gets a detached tree and must place it itself.
        return inflate(inflater, null, false);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static DialogClearCacheBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is always inflated with attachToRoot false. When attachToParent is true it is added to
        // parent manually, which must then be non-null.
        View root = inflater.inflate(LayoutIds.dialog_clear_cache, parent, false);
        if (attachToParent) {
            // Appends the view as parent's last child; inflating with attachToRoot false first
            // means bind() receives this layout's root rather than parent.
            parent.addView(root);
        }
        return bind(root);
    }
}
