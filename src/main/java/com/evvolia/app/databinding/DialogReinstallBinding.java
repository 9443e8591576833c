/*
 * Binds the reinstall dialog layout: a title, a message, a download-source line, a LinearLayout of
 * buttons and the negative and positive AppCompat buttons. inflate loads
 * LayoutIds.dialog_reinstall and delegates to bind, which finds the six children by id under the
 * root and builds the binding only when all are present; otherwise it throws a
 * NullPointerException carrying the missing resource name.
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

public final class DialogReinstallBinding {
    private final LinearLayout rootView;

    public final AppCompatButton btnNegative;

    public final AppCompatButton btnPositive;

    /**
     * A container inside the root, distinct from rootView; its type is checked when bind assigns
     * the lookup result.
     */
    public final LinearLayout dialogButtons;

    public final TextView dialogMessage;

    public final TextView dialogTitle;

    public final TextView downloadSourceText;

    private DialogReinstallBinding(LinearLayout rootView, AppCompatButton btnNegative,
            AppCompatButton btnPositive, LinearLayout dialogButtons, TextView dialogMessage,
            TextView dialogTitle, TextView downloadSourceText) {
        this.rootView = rootView;
        this.btnNegative = btnNegative;
        this.btnPositive = btnPositive;
        this.dialogButtons = dialogButtons;
        this.dialogMessage = dialogMessage;
        this.dialogTitle = dialogTitle;
        this.downloadSourceText = downloadSourceText;
    }

    public LinearLayout getRootLayout() {
        return rootView;
    }

    public static DialogReinstallBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public View getRoot() {
        return getRootLayout();
    }

    public static DialogReinstallBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.dialog_reinstall, parent, false);
        // The view is inflated unattached and then added here, so attachToParent true with a null
        // parent throws before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogReinstallBinding bind(View rootView) {
        // Stops at the first missing view; id then holds its resource id.
        int id;
        missingId: {
            id = ViewIds.btnNegative;
            AppCompatButton btnNegative = ViewBindings.findChildViewById(rootView, id);
            if (btnNegative == null) {
                break missingId;
            }

            id = ViewIds.btnPositive;
            AppCompatButton btnPositive = ViewBindings.findChildViewById(rootView, id);
            if (btnPositive == null) {
                break missingId;
            }

            id = ViewIds.dialogButtons;
            // findChildViewById is generic, so the declared type drives the cast: a view with this
            // id that is not a LinearLayout throws ClassCastException on this assignment rather
            // than breaking out.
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

            return new DialogReinstallBinding((LinearLayout) rootView, btnNegative, btnPositive, dialogButtons,
                    dialogMessage, dialogTitle, downloadSourceText);
        }
        // Only reached via break; id is the last value set, for example ViewIds.dialogMessage if
        // the two buttons and dialogButtons were found but dialogMessage was not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
