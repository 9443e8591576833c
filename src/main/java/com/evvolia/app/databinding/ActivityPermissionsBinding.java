/*
 * Turns the permissions screen layout into a holder of typed view references. inflate() builds the
 * view tree and passes its root to bind(). bind() looks up four required children in a fixed order
 * and calls the private constructor only after all of them are found. Callers then read the public
 * final fields or getRoot(). A missing child ends in an exception rather than a partly filled
 * binding.
 */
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

public final class ActivityPermissionsBinding {
    public final LinearLayout announcementLayout;
    public final TextView announcementText;
    public final Button btnDone;
    public final LinearLayout permissionList;
    /**
     * Holds the layout's top-level view, which bind() casts to LinearLayout, so a root of any
     * other type fails with ClassCastException.
     */
    private final LinearLayout rootView;

    private ActivityPermissionsBinding(LinearLayout rootView, LinearLayout announcementLayout, TextView announcementText, Button btnDone, LinearLayout permissionList) {
        this.rootView = rootView;
        this.announcementLayout = announcementLayout;
        this.announcementText = announcementText;
        this.btnDone = btnDone;
        this.permissionList = permissionList;
    }

    public static ActivityPermissionsBinding bind(View view) {
        // id is updated before each lookup, so the message names the first view that was not
        // found.
        int id = ViewIds.announcementLayout;
        // Lookups run in the order announcementLayout, announcementText, btnDone, permissionList.
        // The nesting stops at the first null, so the views after it are not searched.
        LinearLayout announcementLayout = ViewBindings.findChildViewById(view, id);
        if (announcementLayout != null) {
            id = ViewIds.announcementText;
            TextView announcementText = ViewBindings.findChildViewById(view, id);
            if (announcementText != null) {
                id = ViewIds.btnDone;
                Button btnDone = ViewBindings.findChildViewById(view, id);
                if (btnDone != null) {
                    id = ViewIds.permissionList;
                    LinearLayout permissionList = ViewBindings.findChildViewById(view, id);
                    if (permissionList != null) {
                        return new ActivityPermissionsBinding((LinearLayout) view, announcementLayout, announcementText, btnDone, permissionList);
                    }
                }
            }
        }
        // Reached only when a lookup returned null. For example, if btnDone is absent, id holds
        // ViewIds.btnDone and the message ends with that view's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ActivityPermissionsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ActivityPermissionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and, when attachToParent is true, added to parent afterwards.
        // parent must be non-null in that case.
        View root = inflater.inflate(LayoutIds.activity_permissions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
