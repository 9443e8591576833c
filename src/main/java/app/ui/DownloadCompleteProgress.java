/*
 * Deferred completion report: invoking it calls the callback's onProgress once with 100 and the
 * size, and returns Unit as a Kotlin no-argument function must.
 */
package app.ui;

public final class DownloadCompleteProgress extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final DownloadCallback callback;
    public final long size;

    public DownloadCompleteProgress(DownloadCallback callback, long size) {
        super(0);
        this.callback = callback;
        this.size = size;
    }

    @Override
    public final Object invoke() {
        // Reports 100 percent, passing size for both remaining arguments.
        this.callback.onProgress(100, size, size);
        return kotlin.Unit.INSTANCE;
    }
}
