/*
 * Binds the announcement dialog layout. inflate() produces the view tree, and bind() resolves its
 * confirm button, message, title, read-time text and scroll container before constructing the
 * holder. All five children are required, so bind() either returns a binding holding every one of
 * them or throws. getRoot() exposes the LinearLayout root.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class DialogAnnouncementBinding {
    /**
     * The lookup result is assigned to this type, so a view of another class under btnConfirm's ID
     * throws ClassCastException in bind().
     */
    public final AppCompatButton btnConfirm;
    public final TextView dialogMessage;
    public final TextView dialogTitle;
    public final TextView readTimeText;
    private final LinearLayout rootView;
    public final ScrollView scrollContent;

    private DialogAnnouncementBinding(LinearLayout rootView, AppCompatButton btnConfirm, TextView dialogMessage, TextView dialogTitle, TextView readTimeText, ScrollView scrollContent) {
        this.rootView = rootView;
        this.btnConfirm = btnConfirm;
        this.dialogMessage = dialogMessage;
        this.dialogTitle = dialogTitle;
        this.readTimeText = readTimeText;
        this.scrollContent = scrollContent;
    }

    public static DialogAnnouncementBinding bind(View view) {
        // id is reassigned before each lookup, so at the throw it is the ID that failed.
        int id = ViewIds.btnConfirm;
        // Searched first; dialogMessage, dialogTitle, readTimeText and scrollContent follow, each
        // searched only if everything before it was found.
        AppCompatButton btnConfirm = ViewBindings.findChildViewById(view, id);
        if (btnConfirm != null) {
            id = ViewIds.dialogMessage;
            TextView dialogMessage = ViewBindings.findChildViewById(view, id);
            if (dialogMessage != null) {
                id = ViewIds.dialogTitle;
                TextView dialogTitle = ViewBindings.findChildViewById(view, id);
                if (dialogTitle != null) {
                    id = ViewIds.readTimeText;
                    TextView readTimeText = ViewBindings.findChildViewById(view, id);
                    if (readTimeText != null) {
                        id = ViewIds.scrollContent;
                        ScrollView scrollContent = ViewBindings.findChildViewById(view, id);
                        if (scrollContent != null) {
                            // All five lookups have succeeded by this point; the root must also be
                            // a LinearLayout, or the cast throws ClassCastException.
                            return new DialogAnnouncementBinding((LinearLayout) view, btnConfirm, dialogMessage, dialogTitle, readTimeText, scrollContent);
                        }
                    }
                }
            }
        }
        // Example: a layout lacking readTimeText passes the first three checks and leaves id at
        // ViewIds.readTimeText, so the message carries that resource name. An ID unknown to the
        // resources would make getResourceName throw instead.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static DialogAnnouncementBinding inflate(LayoutInflater inflater) {
        // Equivalent to passing a null parent with attachToParent false, so nothing is attached.
        return inflate(inflater, null, false);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static DialogAnnouncementBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated without attaching so bind() gets this layout's own root. Adding it
        // to parent happens only when attachToParent is true, and parent must then be non-null.
        View root = inflater.inflate(LayoutIds.dialog_announcement, parent, false);
        if (attachToParent) {
            // addView with a single argument places the view after parent's existing children.
            parent.addView(root);
        }
        return bind(root);
    }
}
