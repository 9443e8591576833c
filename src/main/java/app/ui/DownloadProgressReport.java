/*
 * trackDownloadProgress passes the percent as index, the downloaded byte count as start and the
 * total as end. invoke therefore produces onProgress(percent, downloaded, total).
 */
package app.ui;

/**
 * A no-argument deferred action. It reports progress for one index using the start and end values
 * captured at construction.
 */
public final class DownloadProgressReport extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final long start;

    public final long end;

    public final DownloadCallback target;

    public final int index;

    public DownloadProgressReport(DownloadCallback target, int index, long start, long end) {
        super(0);
        this.target = target;
        this.index = index;
        this.start = start;
        this.end = end;
    }

    @Override
    public final Object invoke() {
        this.target.onProgress(this.index, start, end);
        return kotlin.Unit.INSTANCE;
    }
}
