/*
 * Bundles the dialog's views with the activity and the target version, so the posted runnables can
 * update them. Each callback method only wraps its arguments and queues the work.
 */
package app.ui;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvolia.app.MainActivity;

/**
 * Views of the update download dialog. As the download listener it moves each report to the main
 * thread: progress to DownloadProgressTask kind 0, failure and completion to DownloadStatusUpdater.
 */
public final class DownloadDialogViews implements DownloadCallback {
    public final ProgressBar progressBar;
    public final TextView percentText;
    public final TextView sizeText;
    public final TextView statusText;
    public final Button actionButton;
    public final Button installButton;
    public final MainActivity activity;
    public final VersionInfo versionInfo;

    public DownloadDialogViews(ProgressBar progressBar, TextView percentText, TextView sizeText, TextView statusText,
                               Button actionButton, Button installButton, MainActivity activity, VersionInfo versionInfo) {
        this.progressBar = progressBar;
        this.percentText = percentText;
        this.sizeText = sizeText;
        this.statusText = statusText;
        this.actionButton = actionButton;
        this.installButton = installButton;
        this.activity = activity;
        this.versionInfo = versionInfo;
    }

    @Override
    public void onProgress(int progress, long downloaded, long total) {
        // post runs the task on the thread that owns the view, so download threads may call these
        // methods directly.
        this.progressBar.post(new DownloadProgressTask(this, progress, downloaded, total, 0));
    }

    @Override
    public void onSuccess(String filePath) {
        // Success and error share DownloadStatusUpdater, told apart by the final 1 or 0, and carry
        // either the file path or the message.
        this.progressBar.post(new DownloadStatusUpdater(this, filePath, 1));
    }

    @Override
    public void onError(String error) {
        this.progressBar.post(new DownloadStatusUpdater(this, error, 0));
    }
}
