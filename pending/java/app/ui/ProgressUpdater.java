package app.ui;

public final class ProgressUpdater extends m6.i_2 implements l6.a_2 {
    public final DownloadCallback callback;
    public final long size;

    public ProgressUpdater(DownloadCallback callback, long size) {
        super(0);
        this.callback = callback;
        this.size = size;
    }

    @Override
    public final Object b() {
        long size = this.size;
        // Reports 100 percent, passing size for both remaining arguments.
        this.callback.onProgress(100, size, size);
        return a6.m_2.a;
    }
}
