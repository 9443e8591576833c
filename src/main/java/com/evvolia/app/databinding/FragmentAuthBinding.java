/*
 * Binds the authentication layout, whose root is a ScrollView holding an auth button, two title
 * texts, a mode-switch text and four EditTexts for username, email, password and password
 * confirmation. Callers inflate LayoutIds.fragment_auth through inflate or bind an existing root,
 * and both paths go through bind. bind finds the eight children by id and throws a
 * NullPointerException naming the first absent one.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FragmentAuthBinding {
    private final ScrollView rootView;

    public final Button authButton;

    public final TextView authTitle;

    /**
     * Required like the others; bind treats no view as optional, so a layout variant without it
     * fails to bind.
     */
    public final EditText confirmPasswordEditText;

    public final EditText emailEditText;

    public final TextView evvoliaTitle;

    public final EditText passwordEditText;

    public final TextView switchAuthMode;

    public final EditText usernameEditText;

    private FragmentAuthBinding(ScrollView rootView, Button authButton, TextView authTitle,
            EditText confirmPasswordEditText, EditText emailEditText, TextView evvoliaTitle,
            EditText passwordEditText, TextView switchAuthMode, EditText usernameEditText) {
        this.rootView = rootView;
        this.authButton = authButton;
        this.authTitle = authTitle;
        this.confirmPasswordEditText = confirmPasswordEditText;
        this.emailEditText = emailEditText;
        this.evvoliaTitle = evvoliaTitle;
        this.passwordEditText = passwordEditText;
        this.switchAuthMode = switchAuthMode;
        this.usernameEditText = usernameEditText;
    }

    public ScrollView getRootLayout() {
        return rootView;
    }

    /**
     * Shortcut with no parent and no attaching, leaving the ScrollView without layout params from
     * the inflater.
     */
    public static FragmentAuthBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public View getRoot() {
        return getRootLayout();
    }

    public static FragmentAuthBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false keeps the returned view as the ScrollView root instead of the parent;
        // addView below attaches it when requested.
        View root = inflater.inflate(LayoutIds.fragment_auth, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentAuthBinding bind(View rootView) {
        // Stops at the first missing view; id then holds its resource id.
        int id;
        missingId: {
            // Order matters only for the error: with authButton and emailEditText both absent,
            // authButton is reported.
            id = ViewIds.authButton;
            Button authButton = ViewBindings.findChildViewById(rootView, id);
            if (authButton == null) {
                break missingId;
            }

            id = ViewIds.authTitle;
            TextView authTitle = ViewBindings.findChildViewById(rootView, id);
            if (authTitle == null) {
                break missingId;
            }

            id = ViewIds.confirmPasswordEditText;
            EditText confirmPasswordEditText = ViewBindings.findChildViewById(rootView, id);
            if (confirmPasswordEditText == null) {
                break missingId;
            }

            id = ViewIds.emailEditText;
            EditText emailEditText = ViewBindings.findChildViewById(rootView, id);
            if (emailEditText == null) {
                break missingId;
            }

            id = ViewIds.evvoliaTitle;
            TextView evvoliaTitle = ViewBindings.findChildViewById(rootView, id);
            if (evvoliaTitle == null) {
                break missingId;
            }

            id = ViewIds.passwordEditText;
            EditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
            if (passwordEditText == null) {
                break missingId;
            }

            id = ViewIds.switchAuthMode;
            TextView switchAuthMode = ViewBindings.findChildViewById(rootView, id);
            if (switchAuthMode == null) {
                break missingId;
            }

            id = ViewIds.usernameEditText;
            EditText usernameEditText = ViewBindings.findChildViewById(rootView, id);
            if (usernameEditText == null) {
                break missingId;
            }

            // The ScrollView cast needs the layout root to be a ScrollView, else
            // ClassCastException.
            return new FragmentAuthBinding((ScrollView) rootView, authButton, authTitle, confirmPasswordEditText,
                    emailEditText, evvoliaTitle, passwordEditText, switchAuthMode, usernameEditText);
        }
        // getResourceName turns the int id into its full resource name, for example for
        // ViewIds.passwordEditText when the first five lookups succeeded and passwordEditText did
        // not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
