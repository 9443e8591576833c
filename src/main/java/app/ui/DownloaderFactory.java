/*
 * Configures the shared download machinery: an OkHttp client tuned for long transfers over a
 * single HTTP/1.1 connection, a rule that maps a file size to a worker-thread count, and lazy
 * creation of one process-wide MultiThreadDownloader. The three members are independent and share
 * no state other than the static MultiThreadDownloader.instance field.
 */
package app.ui;

import com.evvolia.app.MultiThreadDownloader;

import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public final class DownloaderFactory {
    public static final OkHttpClient createHttpClient(DownloaderFactory factory) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Connect gets 10 s and each read or write 60 s, while callTimeout caps the whole call at
        // 90 s, so a slow transfer can fail on the overall limit even if every individual read
        // keeps up.
        builder.connectTimeout(10L, unit);
        builder.readTimeout(60L, unit);
        builder.writeTimeout(60L, unit);
        Intrinsics.checkNotNullParameter(unit, "unit");
        builder.callTimeout(90L, unit);
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        // The pool keeps at most one idle connection and evicts it after one idle second.
        builder.connectionPool(new ConnectionPool(1, 1L, unit));
        builder.protocols(CollectionsKt.listOf(Protocol.HTTP_1_1));
        builder.retryOnConnectionFailure(true);
        return builder.build();
    }

    // Picks 2, 4 or 8 threads by file size (under 5 MB, under 20 MB, larger), capped at maxThreads and at least 1
    public static int calculateThreadCount(int maxThreads, long totalSize) {
        int range;
        // An unknown or zero size returns 2 straight away, without applying the maxThreads cap or
        // the floor of 1 used below.
        if (totalSize <= 0) {
            return 2;
        }
        if (totalSize < 5242880) {
            range = 2;
        } else if (totalSize < 20971520) {
            range = 4;
        } else {
            range = 8;
        }
        // Example: a 10 MB file with maxThreads 3 gives range 4, then min(4, 3) = 3; with
        // maxThreads 0 the count is 0 and becomes 1.
        int count = Math.min(range, maxThreads);
        return count < 1 ? 1 : count;
    }

    /**
     * Double-checked lazy creation: the static field is read again inside the lock on this
     * factory, so two threads racing past the first null check still produce only one downloader.
     */
    public final MultiThreadDownloader getDownloader() {
        MultiThreadDownloader multiThreadDownloader = MultiThreadDownloader.instance;
        if (multiThreadDownloader == null) {
            synchronized (this) {
                multiThreadDownloader = MultiThreadDownloader.instance;
                if (multiThreadDownloader == null) {
                    multiThreadDownloader = new MultiThreadDownloader(null);
                    MultiThreadDownloader.instance = multiThreadDownloader;
                }
            }
            return multiThreadDownloader;
        }
        return multiThreadDownloader;
    }
}
