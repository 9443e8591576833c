/*
 * Binds the update dialog layout, exposing four AppCompat buttons (danger, neutral, primary,
 * secondary), the button row, and the title, message and download-source texts. The inflate
 * overloads load LayoutIds.dialog_update and end in bind, which resolves all eight children by id
 * against the root. Construction goes only through bind, since the constructor is private, so any
 * instance holds eight non-null views and a LinearLayout root.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class DialogUpdateBinding {
    private final LinearLayout rootView;

    public final AppCompatButton btnDanger;

    public final AppCompatButton btnNeutral;

    public final AppCompatButton btnPrimary;

    public final AppCompatButton btnSecondary;

    public final LinearLayout dialogButtons;

    public final TextView dialogMessage;

    public final TextView dialogTitle;

    public final TextView downloadSourceText;

    /**
     * Private so that bind, after its null checks, is the only way to create a binding.
     */
    private DialogUpdateBinding(LinearLayout rootView, AppCompatButton btnDanger,
            AppCompatButton btnNeutral, AppCompatButton btnPrimary, AppCompatButton btnSecondary,
            LinearLayout dialogButtons, TextView dialogMessage, TextView dialogTitle,
            TextView downloadSourceText) {
        this.rootView = rootView;
        this.btnDanger = btnDanger;
        this.btnNeutral = btnNeutral;
        this.btnPrimary = btnPrimary;
        this.btnSecondary = btnSecondary;
        this.dialogButtons = dialogButtons;
        this.dialogMessage = dialogMessage;
        this.dialogTitle = dialogTitle;
        this.downloadSourceText = downloadSourceText;
    }

    public LinearLayout getRootLayout() {
        return rootView;
    }

    /**
     * Equivalent to inflate(inflater, null, false): no parent, not attached.
     */
    public static DialogUpdateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public View getRoot() {
        return getRootLayout();
    }

    public static DialogUpdateBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false here and calling addView below gives the root parent-based layout params
        // without the inflater attaching it, so bind receives the inflated root rather than the
        // parent.
        View root = inflater.inflate(LayoutIds.dialog_update, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogUpdateBinding bind(View rootView) {
        // Stops at the first missing view; id then holds its resource id.
        int id;
        missingId: {
            // Buttons are checked first, so if both btnPrimary and dialogTitle are absent the
            // exception reports btnPrimary.
            id = ViewIds.btnDanger;
            AppCompatButton btnDanger = ViewBindings.findChildViewById(rootView, id);
            if (btnDanger == null) {
                break missingId;
            }

            id = ViewIds.btnNeutral;
            AppCompatButton btnNeutral = ViewBindings.findChildViewById(rootView, id);
            if (btnNeutral == null) {
                break missingId;
            }

            id = ViewIds.btnPrimary;
            AppCompatButton btnPrimary = ViewBindings.findChildViewById(rootView, id);
            if (btnPrimary == null) {
                break missingId;
            }

            id = ViewIds.btnSecondary;
            AppCompatButton btnSecondary = ViewBindings.findChildViewById(rootView, id);
            if (btnSecondary == null) {
                break missingId;
            }

            id = ViewIds.dialogButtons;
            LinearLayout dialogButtons = ViewBindings.findChildViewById(rootView, id);
            if (dialogButtons == null) {
                break missingId;
            }

            id = ViewIds.dialogMessage;
            TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
            if (dialogMessage == null) {
                break missingId;
            }

            id = ViewIds.dialogTitle;
            TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (dialogTitle == null) {
                break missingId;
            }

            id = ViewIds.downloadSourceText;
            TextView downloadSourceText = ViewBindings.findChildViewById(rootView, id);
            if (downloadSourceText == null) {
                break missingId;
            }

            // The root cast runs only after all eight lookups pass; a non-LinearLayout root throws
            // ClassCastException here.
            return new DialogUpdateBinding((LinearLayout) rootView, btnDanger, btnNeutral, btnPrimary,
                    btnSecondary, dialogButtons, dialogMessage, dialogTitle, downloadSourceText);
        }
        // id is whatever was last assigned before the break, for example ViewIds.btnNeutral when
        // btnDanger exists but btnNeutral does not; getResourceName turns it into a readable name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
