/*
 * Runs one file download into the app's external Downloads directory, taking either a single URL
 * or the first entry of a URL list depending on variant. Each path sends a HEAD request through
 * the downloader's headClient to learn the size. It asks
 * MultiThreadDownloader.calculateThreadCount for a thread count, then hands off to
 * downloadMultiThread when the size is positive or to downloadSingleThread otherwise. Failures are
 * reported by posting an action that carries the callback through postMain.
 */
package app.ui

import android.os.Environment
import com.evvolia.app.MultiThreadDownloader
import com.evvolia.app.util.Logger
import okhttp3.Request
import java.io.File

/**
 * 下载任务：variant 0 为单一 URL，其余为 URL 列表（取第一个）
 */
class DownloadJob(
    private val variant: Int,
    private val downloader: MultiThreadDownloader,
    private val fileName: String,
    private val source: Any,  // String or List<String>
    private val callback: DownloadCallback,
    private val threadCount: Int
) {
    suspend fun invokeSuspend() {
        // Only variant 0 treats source as a String; every other value casts it to List<String>.
        // The casts run before each try block, so a mismatched source throws ClassCastException
        // out of invokeSuspend instead of being reported.
        when (variant) {
            0 -> downloadSingle()
            else -> downloadList()
        }
    }

    private suspend fun downloadSingle() {
        val url = source as String
        try {
            val ctx = downloader.appContext ?: throw IllegalStateException("MultiThreadDownloader 未初始化")
            val destFile = File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)

            // HEAD 请求获取文件大小
            val headRequest = Request.Builder().url(url).head().build()
            val headResponse = downloader.headClient.newCall(headRequest).execute()

            // A failed HEAD ends the job here: the response is handed to the posted action, and no
            // download starts.
            if (!headResponse.isSuccessful) {
                downloader.postMain(UiActionContinuation(callback, 1, headResponse))
                return
            }

            // A missing body yields -1, and any size of zero or below selects downloadSingleThread
            // below; for example, -1 never reaches downloadMultiThread.
            val contentLength = headResponse.body?.contentLength() ?: -1L
            headResponse.close()

            val effectiveThreads = MultiThreadDownloader.calculateThreadCount(threadCount, contentLength)
            Logger.i(
                "MultiThreadDownloader",
                "单源下载: ${contentLength}bytes → ${effectiveThreads}线程"
            )

            if (contentLength > 0) {
                downloader.downloadMultiThread(url, destFile, contentLength, effectiveThreads, callback)
            } else {
                downloader.downloadSingleThread(url, destFile, callback)
            }
        } catch (e: Exception) {
            Logger.e("MultiThreadDownloader", "下载失败", e)
            // Any exception, including a missing appContext or a network error on the HEAD call,
            // is logged and posted with 0 here, while the list path passes 1.
            downloader.postMain(DownloadErrorAction(callback, e, 0))
        }
    }

    private suspend fun downloadList() {
        @Suppress("UNCHECKED_CAST")
        val urls = source as List<String>
        try {
            val ctx = downloader.appContext ?: throw IllegalStateException("MultiThreadDownloader 未初始化")
            val destFile = File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)

            // An empty list is reported through ErrorReporter without sending any request.
            if (urls.isEmpty()) {
                downloader.postMain(ErrorReporter(callback, 0))
                return
            }

            val primaryUrl = urls.first()

            // If the shared cancel flag is already set, the job returns without reporting anything
            // to the callback.
            if (downloader.isCancelled.get()) return

            // HEAD 探测文件大小（仅取主源）
            val totalSize: Long
            // Unlike the single-URL path, a HEAD that throws is not fatal here; the job falls back
            // to a single-thread download of the primary URL.
            try {
                val headRequest = Request.Builder().url(primaryUrl).head().build()
                val headResponse = downloader.headClient.newCall(headRequest).execute()
                totalSize = headResponse.body?.contentLength() ?: -1L
                headResponse.close()
            } catch (e: Exception) {
                Logger.w("MultiThreadDownloader", "HEAD 失败，降级单线程: ${e.message}")
                downloader.downloadSingleThread(primaryUrl, destFile, callback)
                return
            }

            val threads = MultiThreadDownloader.calculateThreadCount(threadCount, totalSize)
            Logger.i(
                "MultiThreadDownloader",
                "下载: ${totalSize}bytes → ${threads}线程 | $primaryUrl"
            )

            if (totalSize > 0) {
                downloader.downloadMultiThread(primaryUrl, destFile, totalSize, threads, callback)
            } else {
                downloader.downloadSingleThread(primaryUrl, destFile, callback)
            }
        } catch (e: Exception) {
            Logger.e("MultiThreadDownloader", "下载失败", e)
            downloader.postMain(DownloadErrorAction(callback, e, 1))
        }
    }
}
