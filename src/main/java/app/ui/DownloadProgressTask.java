/*
 * A Runnable carrying one progress sample, whose kind decides what target is. Kind 0 writes the
 * sample into a DownloadDialogViews holder: the percent goes to the progress bar and its label,
 * and both byte counts are formatted as "downloaded / total". The status text is set to a Chinese
 * label meaning "downloading...". Any other kind passes the three values, in order, to the
 * onBandwidthSample method of a media3 DefaultAnalyticsCollector.
 */
package app.ui;

import com.evvolia.app.MainActivity;

public final class DownloadProgressTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int percent;
    public final long downloadedBytes;
    public final long totalBytes;

    public DownloadProgressTask(Object target, int percent, long downloadedBytes, long totalBytes, int kind) {
        this.kind = kind;
        this.target = target;
        this.percent = percent;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DownloadDialogViews views = (DownloadDialogViews) this.target;
                views.progressBar.setProgress(this.percent);
                views.percentText.setText(this.percent + "%");
                views.sizeText.setText(MainActivity.formatFileSize(this.downloadedBytes) + " / " + MainActivity.formatFileSize(this.totalBytes));
                views.statusText.setText("下载中...");
                return;
            default:
                androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector collector = (androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector) this.target;
                collector.onBandwidthSample(this.percent, this.downloadedBytes, this.totalBytes);
                return;
        }
    }
}
