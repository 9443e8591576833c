package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the permissions screen's root LinearLayout and its four required child views.
 */
public final class ActivityPermissionsBinding {
    public final LinearLayout announcementLayout;
    public final TextView announcementText;
    public final Button btnDone;
    public final LinearLayout permissionList;
    private final LinearLayout rootView;

    private ActivityPermissionsBinding(LinearLayout linearLayout, LinearLayout linearLayout2, TextView textView, Button button, LinearLayout linearLayout3) {
        this.rootView = linearLayout;
        this.announcementLayout = linearLayout2;
        this.announcementText = textView;
        this.btnDone = button;
        this.permissionList = linearLayout3;
    }

    /**
     * All four children must exist and the view must be a LinearLayout; otherwise this throws.
     */
    public static ActivityPermissionsBinding bind(View view) {
        // i8 is updated before each lookup, so the message names the first view that was not
        // found.
        int i8 = ViewIds.announcementLayout;
        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, i8);
        if (linearLayout != null) {
            i8 = ViewIds.announcementText;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, i8);
            if (textView != null) {
                i8 = ViewIds.btnDone;
                Button button = (Button) ViewBindings.findChildViewById(view, i8);
                if (button != null) {
                    i8 = ViewIds.permissionList;
                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, i8);
                    if (linearLayout2 != null) {
                        return new ActivityPermissionsBinding((LinearLayout) view, linearLayout, textView, button, linearLayout2);
                    }
                }
            }
        }
        // Only the first missing ID is reported; views after it are never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i8)));
    }

    public static ActivityPermissionsBinding inflate(LayoutInflater layoutInflater) {
        // Parent is null and attach is false, so the result stays detached.
        return inflate(layoutInflater, null, false);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ActivityPermissionsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z8) {
        // The view is inflated unattached and, when z8 is true, added to viewGroup afterwards.
        // viewGroup must be non-null in that case.
        View viewInflate = layoutInflater.inflate(LayoutIds.activity_permissions, viewGroup, false);
        if (z8) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }
}
