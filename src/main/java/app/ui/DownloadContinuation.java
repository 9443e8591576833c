/*
 * Coroutine continuation for MultiThreadDownloader.downloadMultiThread, with fields for a
 * downloader, file, callback, counters, job, iterator, byte total and chunk count that stay on
 * this object across suspensions.
 */
package app.ui;

import com.evvolia.app.MultiThreadDownloader;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.Job;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadContinuation extends ContinuationImpl {
    public MultiThreadDownloader downloader;
    public File file;
    public DownloadCallback listener;
    public AtomicInteger completedCount;
    public AtomicBoolean failed;
    public Job task;
    public Iterator iterator;
    public long totalBytes;
    public int chunkCount;
    public java.lang.Object result;
    public int resumeState;
    public final MultiThreadDownloader owner;

    public DownloadContinuation(MultiThreadDownloader owner, Continuation $completion) {
        super($completion);
        this.owner = owner;
    }

    @Override
    public final java.lang.Object invokeSuspend(java.lang.Object $result) {
        this.result = $result;
        // Before re-entering, the resume value is stored in result and the top bit of resumeState
        // is set; the call passes null and zero arguments along with this continuation.
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.downloadMultiThread(null, null, 0L, 0, null, this);
    }
}
