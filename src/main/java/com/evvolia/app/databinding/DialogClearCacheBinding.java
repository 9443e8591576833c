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
 * Holds the clear-cache dialog's root LinearLayout, four buttons, the downloaded-songs list and
 * the empty-state text.
 */
public final class DialogClearCacheBinding {
    public final Button cancelButton;
    public final Button clearAllButton;
    public final Button deleteButton;
    public final RecyclerView downloadedSongsRecyclerView;
    public final TextView emptyText;
    private final LinearLayout rootView;
    public final Button selectAllButton;

    private DialogClearCacheBinding(LinearLayout linearLayout, Button button, Button button2, Button button3, RecyclerView recyclerView, TextView textView, Button button4) {
        this.rootView = linearLayout;
        this.cancelButton = button;
        this.clearAllButton = button2;
        this.deleteButton = button3;
        this.downloadedSongsRecyclerView = recyclerView;
        this.emptyText = textView;
        this.selectAllButton = button4;
    }

    /**
     * Looks up six children in order and stops at the first missing one. For example, if
     * deleteButton is absent, the last three are never searched for.
     */
    public static DialogClearCacheBinding bind(View view) {
        // i8 follows each lookup, so the exception reports exactly the ID that was not found.
        int i8 = ViewIds.cancelButton;
        Button button = (Button) ViewBindings.findChildViewById(view, i8);
        if (button != null) {
            i8 = ViewIds.clearAllButton;
            Button button2 = (Button) ViewBindings.findChildViewById(view, i8);
            if (button2 != null) {
                i8 = ViewIds.deleteButton;
                Button button3 = (Button) ViewBindings.findChildViewById(view, i8);
                if (button3 != null) {
                    i8 = ViewIds.downloadedSongsRecyclerView;
                    RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, i8);
                    if (recyclerView != null) {
                        i8 = ViewIds.emptyText;
                        TextView textView = (TextView) ViewBindings.findChildViewById(view, i8);
                        if (textView != null) {
                            i8 = ViewIds.selectAllButton;
                            Button button4 = (Button) ViewBindings.findChildViewById(view, i8);
                            if (button4 != null) {
                                // The root must be a LinearLayout; any other type throws
                                // ClassCastException.
                                return new DialogClearCacheBinding((LinearLayout) view, button, button2, button3, recyclerView, textView, button4);
                            }
                        }
                    }
                }
            }
        }
        // Only reached on a null lookup; the message uses the resource name, not the number.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i8)));
    }

    public static DialogClearCacheBinding inflate(LayoutInflater layoutInflater) {
        // Leaves the inflated view detached from any parent.
        return inflate(layoutInflater, null, false);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static DialogClearCacheBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z8) {
        // The view is always inflated with attachToRoot false. When z8 is true it is added to
        // viewGroup manually, which must then be non-null.
        View viewInflate = layoutInflater.inflate(LayoutIds.dialog_clear_cache, viewGroup, false);
        if (z8) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }
}
