package app.ui;

import java.util.concurrent.atomic.AtomicInteger;

// 按已完成数/总分片数上报下载错误
public final class ChunkErrorMessage extends m6.i_2 implements l6.a_2 {
    public final int kind;
    public final DownloadListener listener;
    public final AtomicInteger completedCount;
    public final int totalCount;

    public ChunkErrorMessage(DownloadListener listener, AtomicInteger completedCount, int totalCount, int i) {
        super(0);
        this.kind = i;
        this.listener = listener;
        this.completedCount = completedCount;
        this.totalCount = totalCount;
    }

    @Override
    public final java.lang.Object b() {
        // kind 0 reports failed chunks. Any other value reports an abnormal end. completedCount is
        // read when b() runs, not at construction.
        switch (kind) {
            case 0:
                listener.onError("部分分片下载失败 (" + completedCount.get() + "/" + totalCount + ")");
                return a6.m_2.a;
            default:
                listener.onError("下载异常终止 (" + completedCount.get() + "/" + totalCount + ")");
                return a6.m_2.a;
        }
    }
}
