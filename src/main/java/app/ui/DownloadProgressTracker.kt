/*
 * Polls a shared byte counter every 200 ms while the coroutine and downloader stay active, and
 * posts each higher percent as a DownloadProgressReport through the downloader. The caller owns
 * progressState, which keeps the last posted percent.
 */
package app.ui

import com.evvolia.app.MultiThreadDownloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

private suspend fun trackDownloadProgress(
    scope: CoroutineScope,
    downloader: MultiThreadDownloader,
    downloadedBytes: AtomicLong,
    totalBytes: Long,
    progressState: Ref.IntRef,
    callback: DownloadCallback
) {
    while (scope.isActive && !downloader.isCancelled.get()) {
        // The delay comes first, so the first report comes at least 200 ms after the start, and
        // cancelling the coroutine ends the loop here.
        delay(200)
        val downloaded = downloadedBytes.get()
        // Integer percent, for example 512 of 2048 bytes gives 25. totalBytes must be non-zero.
        val progress = (downloaded * 100 / totalBytes).toInt()

        // Progress is posted only when the percent rises, so at most about 100 posts are made.
        if (progress > progressState.element) {
            progressState.element = progress
            downloader.postMain(DownloadProgressReport(callback, progress, downloaded, totalBytes))
        }
    }
}
