/*
 * Wraps a progress report for one indexed part of a download as a no-argument Kotlin function. The
 * byte count is read from the shared LongRef when invoke runs, not when the lambda is built, so a
 * delayed report carries whatever the counter holds then. totalBytes is fixed at construction.
 */
package app.ui;

// 向下载回调报告某一段的已下载字节数与总字节数
public final class DownloadProgressLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final DownloadCallback callback;
    public final int index;
    public final kotlin.jvm.internal.Ref.LongRef counter;
    public final long totalBytes;

    public DownloadProgressLambda(DownloadCallback callback, int index, kotlin.jvm.internal.Ref.LongRef counter, long totalBytes) {
        super(0);
        this.callback = callback;
        this.index = index;
        this.counter = counter;
        this.totalBytes = totalBytes;
    }

    @Override
    public final Object invoke() {
        long bytes = counter.element;
        callback.onProgress(index, bytes, totalBytes);
        return kotlin.Unit.INSTANCE;
    }
}
