/*
 * Binds the download-progress dialog layout, exposing its two AppCompat buttons, title and
 * subtitle, progress bar and three status texts as public final fields. Callers either inflate
 * LayoutIds.dialog_download_progress through one of the inflate overloads or pass an existing root
 * to bind; both routes end in bind, which resolves the eight children by id in a fixed order. Any
 * missing child aborts with a NullPointerException naming its resource, so a returned binding
 * holds only non-null views.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class DialogDownloadProgressBinding {
    private final LinearLayout rootView;

    public final AppCompatButton btnCancel;

    public final AppCompatButton btnInstall;

    public final TextView dialogSubtitle;

    public final TextView dialogTitle;

    public final ProgressBar downloadProgressBar;

    public final TextView downloadProgressText;

    public final TextView downloadSizeText;

    public final TextView downloadStatusText;

    private DialogDownloadProgressBinding(LinearLayout rootView, AppCompatButton btnCancel,
            AppCompatButton btnInstall, TextView dialogSubtitle, TextView dialogTitle,
            ProgressBar downloadProgressBar, TextView downloadProgressText, TextView downloadSizeText,
            TextView downloadStatusText) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnInstall = btnInstall;
        this.dialogSubtitle = dialogSubtitle;
        this.dialogTitle = dialogTitle;
        this.downloadProgressBar = downloadProgressBar;
        this.downloadProgressText = downloadProgressText;
        this.downloadSizeText = downloadSizeText;
        this.downloadStatusText = downloadStatusText;
    }

    public LinearLayout getRootLayout() {
        return rootView;
    }

    /**
     * With a null parent the inflater builds no layout params for the root, so its layout width
     * and height attributes are not applied at this point.
     */
    public static DialogDownloadProgressBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Same object as getRootLayout, widened to View for callers that only need a generic root.
     */
    public View getRoot() {
        return getRootLayout();
    }

    public static DialogDownloadProgressBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.dialog_download_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogDownloadProgressBinding bind(View rootView) {
        // Stops at the first missing view; id then holds its resource id.
        int id;
        missingId: {
            // Lookups run in this order, so when several ids are absent the exception names the
            // earliest one here, btnCancel before btnInstall and so on.
            id = ViewIds.btnCancel;
            AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = ViewIds.btnInstall;
            AppCompatButton btnInstall = ViewBindings.findChildViewById(rootView, id);
            if (btnInstall == null) {
                break missingId;
            }

            id = ViewIds.dialogSubtitle;
            TextView dialogSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (dialogSubtitle == null) {
                break missingId;
            }

            id = ViewIds.dialogTitle;
            TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (dialogTitle == null) {
                break missingId;
            }

            id = ViewIds.downloadProgressBar;
            ProgressBar downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (downloadProgressBar == null) {
                break missingId;
            }

            id = ViewIds.downloadProgressText;
            TextView downloadProgressText = ViewBindings.findChildViewById(rootView, id);
            if (downloadProgressText == null) {
                break missingId;
            }

            id = ViewIds.downloadSizeText;
            TextView downloadSizeText = ViewBindings.findChildViewById(rootView, id);
            if (downloadSizeText == null) {
                break missingId;
            }

            id = ViewIds.downloadStatusText;
            TextView downloadStatusText = ViewBindings.findChildViewById(rootView, id);
            if (downloadStatusText == null) {
                break missingId;
            }

            // rootView is cast to LinearLayout only after all eight views are found, so a root of
            // another type fails here with ClassCastException, not with the missing-view error.
            return new DialogDownloadProgressBinding((LinearLayout) rootView, btnCancel, btnInstall, dialogSubtitle,
                    dialogTitle, downloadProgressBar, downloadProgressText, downloadSizeText, downloadStatusText
            );
        }
        // For example, if the first five lookups succeed and downloadProgressText is absent, id is
        // ViewIds.downloadProgressText when control breaks to this line.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
