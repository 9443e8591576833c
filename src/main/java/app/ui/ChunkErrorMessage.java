/*
 * Builds a zero-argument callback that, when invoked, sends one error message to a
 * DownloadCallback, naming how many chunks were counted as done out of the total; kind chooses
 * between the failed-chunk text and the abnormal-end text.
 */
package app.ui;

import java.util.concurrent.atomic.AtomicInteger;

// 按已完成数/总分片数上报下载错误
public final class ChunkErrorMessage extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final DownloadCallback listener;
    public final AtomicInteger completedCount;
    public final int totalCount;

    public ChunkErrorMessage(DownloadCallback listener, AtomicInteger completedCount, int totalCount, int kind) {
        super(0);
        this.kind = kind;
        this.listener = listener;
        this.completedCount = completedCount;
        this.totalCount = totalCount;
    }

    @Override
    public final java.lang.Object invoke() {
        // kind 0 reports failed chunks. Any other value reports an abnormal end. completedCount is
        // read when invoke() runs, not at construction.
        switch (kind) {
            case 0:
                // With the counter at 3 and totalCount 8, the message ends in (3/8); Unit is
                // returned because the callback has no result.
                listener.onError("部分分片下载失败 (" + completedCount.get() + "/" + totalCount + ")");
                return kotlin.Unit.INSTANCE;
            default:
                listener.onError("下载异常终止 (" + completedCount.get() + "/" + totalCount + ")");
                return kotlin.Unit.INSTANCE;
        }
    }
}
