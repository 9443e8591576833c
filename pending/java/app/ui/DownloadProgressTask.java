package app.ui;

import android.widget.ProgressBar;

import com.evvolia.app.MainActivity;

/**
 * Kind 0 updates download UI views, so it must run on the main thread; other kinds report progress
 * to an event collector.
 */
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
                UpdateListener updateListener = (UpdateListener) this.target;
                m6.h.f(updateListener, "$it");
                ProgressBar progressBar = updateListener.progressBar;
                progressBar.setProgress(this.percent);
                updateListener.percentText.setText(this.percent + "%");
                // Both sizes go through MainActivity.formatFileSize, shown as "downloaded /
                // total".
                updateListener.sizeText.setText(MainActivity.formatFileSize(this.downloadedBytes) + " / " + MainActivity.formatFileSize(this.totalBytes));
                updateListener.statusText.setText("下载中...");
                return;
            default:
                o1.f_2 collector = ((y1.b_2) this.target).b;
                f1.c_2 queue = collector.i;
                // Uses the item w5.s_2.g picks from the queue, or null when the queue is empty.
                o1.a_2 eventTime = collector.C(((w5.j0_2) queue.b).isEmpty() ? null : (v1.y_2) w5.s_2.g((w5.j0_2) queue.b));
                // Event id 1006 carries the percent and byte counts unchanged.
                collector.F(eventTime, 1006, new o1.e_2(eventTime, this.percent, this.downloadedBytes, this.totalBytes));
                return;
        }
    }
}
