/*
 * Click handler for the update dialogs, chosen by type. Type 0, and any value other than 1, starts
 * a silent download of the given version and then shows its progress dialog. Type 1 closes the
 * progress dialog if one is open and shows the mandatory-update dialog again.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.evvolia.app.MainActivity;

public final class MainDialogClickListener implements View.OnClickListener {
    public final int type;
    public final MainActivity activity;
    public final VersionInfo versionInfo;

    public MainDialogClickListener(MainActivity activity, VersionInfo versionInfo, int type) {
        this.type = type;
        this.activity = activity;
        this.versionInfo = versionInfo;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                MainActivity activity = this.activity;
                VersionInfo versionInfo = this.versionInfo;
                activity.startSilentDownload(versionInfo);
                activity.showDownloadProgressDialog(versionInfo);
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                VersionInfo versionInfo = this.versionInfo;
                Dialog dialog = activity.downloadDialog;
                // downloadDialog may be null when no progress dialog exists, so dismiss is only
                // called on an actual dialog.
                if (dialog != null) {
                    dialog.dismiss();
                }
                activity.showMandatoryUpdateDialog(versionInfo, 1);
                return;
            }
            // DownloadStatusUpdater builds its retry button with type 2, and that click lands
            // here.
            default: {
                MainActivity activity = this.activity;
                VersionInfo versionInfo = this.versionInfo;
                activity.startSilentDownload(versionInfo);
                activity.showDownloadProgressDialog(versionInfo);
                return;
            }
        }
    }
}
