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

/**
 * Downloads one byte range of the file. All chunks share the byte counter, the completion count
 * and the failure flag.
 */
public final class ChunkDownloadCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MultiThreadDownloader downloader;
    public final OkHttpClient scope;
    public final String url;
    public final File outputFile;
    public final long startOffset;
    public final long endOffset;
    public final AtomicLong downloadedBytes;
    public final AtomicInteger completedChunks;
    public final int chunkIndex;
    public final AtomicBoolean failed;

    public ChunkDownloadCoroutine(MultiThreadDownloader multiThreadDownloader, OkHttpClient httpClient, String url, File file, long start, long end, AtomicLong atomicLong, AtomicInteger atomicInteger, int index, AtomicBoolean atomicBoolean, Continuation continuation) {
        super(2, continuation);
        this.downloader = multiThreadDownloader;
        this.scope = httpClient;
        this.url = url;
        this.outputFile = file;
        this.startOffset = start;
        this.endOffset = end;
        this.downloadedBytes = atomicLong;
        this.completedChunks = atomicInteger;
        this.chunkIndex = index;
        this.failed = atomicBoolean;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        MultiThreadDownloader multiThreadDownloader = this.downloader;
        OkHttpClient httpClient = this.scope;
        String url = this.url;
        File file = this.outputFile;
        long start = this.startOffset;
        long end = this.endOffset;
        AtomicLong atomicLong = this.downloadedBytes;
        AtomicInteger atomicInteger = this.completedChunks;
        int index = this.chunkIndex;
        AtomicBoolean atomicBoolean = this.failed;
        return new ChunkDownloadCoroutine(multiThreadDownloader, httpClient, url, file, start, end, atomicLong, atomicInteger, index, atomicBoolean, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope obj, Continuation<? super Unit> obj2) {
        // Runs the body directly and returns unit; the body has no suspension point.
        ChunkDownloadCoroutine chunkDownloadCoroutine = (ChunkDownloadCoroutine) create(obj, obj2);
        Unit unit = Unit.INSTANCE;
        chunkDownloadCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        try {
            // downloadChunk receives the shared byte counter and adds this chunk's bytes to it.
            this.downloader.downloadChunk(this.scope, this.url, this.outputFile, this.startOffset, this.endOffset, this.downloadedBytes);
            // Counted only after downloadChunk returns normally, so the count equals successful
            // chunks only.
            this.completedChunks.incrementAndGet();
        } catch (Exception e) {
            Logger logger = Logger.INSTANCE;
            String message = e.getMessage();
            logger.e("MultiThreadDownloader", "分片 " + this.chunkIndex + " 下载失败: " + message);
            this.failed.set(true);
        }
        return Unit.INSTANCE;
    }
}
