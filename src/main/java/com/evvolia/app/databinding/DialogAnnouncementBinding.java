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

/**
 * Holds the announcement dialog's root LinearLayout, its confirm button, three texts and the
 * scrolling content.
 */
public final class DialogAnnouncementBinding {
    public final AppCompatButton btnConfirm;
    public final TextView dialogMessage;
    public final TextView dialogTitle;
    public final TextView readTimeText;
    private final LinearLayout rootView;
    public final ScrollView scrollContent;

    private DialogAnnouncementBinding(LinearLayout linearLayout, AppCompatButton appCompatButton, TextView textView, TextView textView2, TextView textView3, ScrollView scrollView) {
        this.rootView = linearLayout;
        this.btnConfirm = appCompatButton;
        this.dialogMessage = textView;
        this.dialogTitle = textView2;
        this.readTimeText = textView3;
        this.scrollContent = scrollView;
    }

    /**
     * Five children are required, checked in field order. The first absent one ends the search and
     * is named in the exception.
     */
    public static DialogAnnouncementBinding bind(View view) {
        // i8 is reassigned before each lookup, so at the throw it is the ID that failed.
        int i8 = ViewIds.btnConfirm;
        AppCompatButton appCompatButton = (AppCompatButton) ViewBindings.findChildViewById(view, i8);
        if (appCompatButton != null) {
            i8 = ViewIds.dialogMessage;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, i8);
            if (textView != null) {
                i8 = ViewIds.dialogTitle;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i8);
                if (textView2 != null) {
                    i8 = ViewIds.readTimeText;
                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, i8);
                    if (textView3 != null) {
                        i8 = ViewIds.scrollContent;
                        ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(view, i8);
                        if (scrollView != null) {
                            // The view passed in becomes the root and must be a LinearLayout.
                            return new DialogAnnouncementBinding((LinearLayout) view, appCompatButton, textView, textView2, textView3, scrollView);
                        }
                    }
                }
            }
        }
        // A missing view fails here with NullPointerException rather than leaving a null field in
        // the binding.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i8)));
    }

    public static DialogAnnouncementBinding inflate(LayoutInflater layoutInflater) {
        // Equivalent to passing a null parent with z8 false, so nothing is attached.
        return inflate(layoutInflater, null, false);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static DialogAnnouncementBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z8) {
        // The view is inflated without attaching so bind() gets this layout's own root. Adding it
        // to viewGroup happens only when z8 is true, and viewGroup must then be non-null.
        View viewInflate = layoutInflater.inflate(LayoutIds.dialog_announcement, viewGroup, false);
        if (z8) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }
}
