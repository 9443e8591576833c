package app.ui;

// 向下载回调报告某一段的已下载字节数与总字节数
public final class DownloadProgressLambda extends m6.i_2 implements l6.a_2 {
    public final DownloadCallback callback;
    public final int index;
    public final m6.n_2 counter;
    public final long totalBytes;

    public DownloadProgressLambda(DownloadCallback callback, int index, m6.n_2 counter, long totalBytes) {
        super(0);
        this.callback = callback;
        this.index = index;
        this.counter = counter;
        this.totalBytes = totalBytes;
    }

    @Override
    public final Object b() {
        // The counter is read when the lambda runs, not when it is created, so the report carries
        // the latest count.
        long bytes = counter.f;
        long totalBytes = this.totalBytes;
        callback.onProgress(index, bytes, totalBytes);
        return a6.m_2.a;
    }
}
