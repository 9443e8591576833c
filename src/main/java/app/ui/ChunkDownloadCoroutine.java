/*
 * Runs the download of one byte range of a file as a Kotlin coroutine body, handing the transfer
 * to MultiThreadDownloader.downloadChunk with the stored client, url, file and offsets. The
 * progress counter, the finished-chunk counter and the failure flag are atomic objects passed in
 * from outside, so several chunk coroutines can report into the same ones. A failure never
 * escapes: it is logged and recorded in failed, so whoever launched the chunks must read that flag
 * and completedChunks to learn the outcome.
 */
package app.ui;

import com.evvolia.app.MultiThreadDownloader;
import com.evvolia.app.util.Logger;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;

public final class ChunkDownloadCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MultiThreadDownloader downloader;
    public final OkHttpClient client;
    public final String url;
    public final File outputFile;
    public final long startOffset;
    public final long endOffset;
    public final AtomicLong downloadedBytes;
    public final AtomicInteger completedChunks;
    public final int chunkIndex;
    public final AtomicBoolean failed;

    public ChunkDownloadCoroutine(MultiThreadDownloader multiThreadDownloader, OkHttpClient httpClient, String url, File file, long start, long end, AtomicLong downloadedBytes, AtomicInteger completedChunks, int index, AtomicBoolean failed, Continuation continuation) {
        super(2, continuation);
        this.downloader = multiThreadDownloader;
        this.client = httpClient;
        this.url = url;
        this.outputFile = file;
        this.startOffset = start;
        this.endOffset = end;
        this.downloadedBytes = downloadedBytes;
        this.completedChunks = completedChunks;
        this.chunkIndex = index;
        this.failed = failed;
    }

    /**
     * Copies every captured value into a fresh instance bound to the given continuation, so the
     * original instance holds no per-run state.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        MultiThreadDownloader multiThreadDownloader = this.downloader;
        OkHttpClient httpClient = this.client;
        String url = this.url;
        File file = this.outputFile;
        long start = this.startOffset;
        long end = this.endOffset;
        AtomicLong downloadedBytes = this.downloadedBytes;
        AtomicInteger completedChunks = this.completedChunks;
        int index = this.chunkIndex;
        AtomicBoolean failed = this.failed;
        return new ChunkDownloadCoroutine(multiThreadDownloader, httpClient, url, file, start, end, downloadedBytes, completedChunks, index, failed, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        ChunkDownloadCoroutine chunkDownloadCoroutine = (ChunkDownloadCoroutine) create(scope, completion);
        Unit unit = Unit.INSTANCE;
        // invokeSuspend never suspends, so the whole chunk download runs here before Unit is
        // returned; its return value is not checked.
        chunkDownloadCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, before any download work starts.
        ResultKt.throwOnFailure(result);
        try {
            this.downloader.downloadChunk(this.client, this.url, this.outputFile, this.startOffset, this.endOffset, this.downloadedBytes);
            // Counted only after downloadChunk returns without throwing.
            this.completedChunks.incrementAndGet();
        } catch (Exception e) {
            Logger logger = Logger.INSTANCE;
            String message = e.getMessage();
            // The log line, tagged MultiThreadDownloader, says in Chinese that chunk N failed to
            // download, followed by the exception message.
            logger.e("MultiThreadDownloader", "分片 " + this.chunkIndex + " 下载失败: " + message);
            // The flag is only ever set to true here, never cleared, so one failed chunk marks the
            // whole set as failed.
            this.failed.set(true);
        }
        return Unit.INSTANCE;
    }
}
