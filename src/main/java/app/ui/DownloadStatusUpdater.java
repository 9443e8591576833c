/*
 * Updates the views of the update-download dialog once a download ends, chosen by type. Type 0
 * reports failure with the given message and turns the action button into a retry. Any other value
 * shows completion.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.evvolia.app.MainActivity;

public final class DownloadStatusUpdater implements Runnable {
    public final int type;
    public final DownloadDialogViews views;
    public final String message;

    public DownloadStatusUpdater(DownloadDialogViews views, String message, int type) {
        this.type = type;
        this.views = views;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                views.statusText.setText("下载失败: ".concat(message));
                Button button = views.actionButton;
                button.setText("重新下载");
                MainActivity mainActivity = views.activity;
                VersionInfo versionInfo = views.versionInfo;
                // Type 2 reaches the default branch of MainDialogClickListener, which starts the
                // silent download again and reopens the progress dialog.
                button.setOnClickListener(new MainDialogClickListener(mainActivity, versionInfo, 2));
                return;
            default:
                views.progressBar.setProgress(100);
                views.percentText.setText("100%");
                views.statusText.setText("下载完成");
                // The download button is swapped for the install button.
                views.actionButton.setVisibility(View.GONE);
                views.installButton.setVisibility(View.VISIBLE);
                // Sets the activity's updateDownloaded flag so that other activity code can see
                // that the download finished.
                views.activity.updateDownloaded = true;
                return;
        }
    }
}
