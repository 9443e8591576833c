/*
 * Downloads a file over HTTP into app storage, either as byte ranges fetched in parallel
 * coroutines or as one plain request when the size is unknown or the server ignores Range. A
 * public entry point launches a coroutine on an IO scope and probes the size with headClient. It
 * then calls either downloadMultiThread, which fans out downloadChunk calls that each write their
 * range at its offset in a preallocated file, or downloadSingleThread, which streams the whole
 * body. Every callback goes through postMain onto the main looper. One shared isCancelled flag,
 * reset at each start and set by cancel(), is what stops the blocking read loops.
 */
package com.evvolia.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.ui.DownloadCallback
import app.ui.DownloaderFactory
import com.evvolia.app.util.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * =====================================================
 * 模块：多线程下载器
 * 功能：使用多线程分片下载
 * =====================================================
 */

class MultiThreadDownloader private constructor() {

    /** Java 侧 `new MultiThreadDownloader(null)`（DownloaderFactory）使用 */
    constructor(@Suppress("UNUSED_PARAMETER") marker: Any?) : this()

    /**
     * getInstance fills instance lazily under a lock on the companion; the marker constructor
     * builds objects that are not stored in instance.
     */
    companion object {
        @JvmField
        @Volatile
        var instance: MultiThreadDownloader? = null

        // 线程安全单例（双重检查锁定）
        @JvmStatic
        fun getInstance(): MultiThreadDownloader {
            // The volatile read outside the lock skips synchronization once instance is set, and
            // the second check inside the lock stops two racing threads from each creating and
            // storing an object.
            return instance ?: synchronized(this) {
                instance ?: MultiThreadDownloader().also { instance = it }
            }
        }

        // 主线程 Handler，用于切换 UI 回调
        private val mainHandler = Handler(Looper.getMainLooper())

        // 为每个分片创建独立的 HttpClient
        private fun createChunkClient(): OkHttpClient = DownloaderFactory.createHttpClient(null)

        // 按文件大小选择 2/4/8 个分片（不超过 maxThreads）
        @JvmStatic
        fun calculateThreadCount(maxThreads: Int, totalSize: Long): Int =
            DownloaderFactory.calculateThreadCount(maxThreads, totalSize)
    }

    /** 服务器忽略 Range、以 200 返回整个文件 */
    class RangeIgnoredException : Exception("服务器不支持分片下载 (HTTP 200)")

    /**
     * The download coroutines read this to resolve the output file, so init must run before
     * download or downloadFromFastest.
     */
    lateinit var appContext: Context

    // 协程任务
    private var downloadJob: Job? = null

    // 下载使用的协程作用域，cancel() 也通过它取消任务
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * One flag is shared by every download on this object: each start resets it, cancel() sets it,
     * and the read loops in downloadChunk and downloadSingleThread check it after every read.
     */
    val isCancelled = AtomicBoolean(false)

    /**
     * This client has short timeouts because it only serves the speed test and the size probe, not
     * the body transfer.
     */
    val headClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .callTimeout(20, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .followRedirects(true)
        .protocols(listOf(Protocol.HTTP_2, Protocol.HTTP_1_1))
        .followSslRedirects(true)
        .build()

    // 单线程 fallback 的客户端
    private val fallbackClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .callTimeout(120, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .followRedirects(true)
        .protocols(listOf(Protocol.HTTP_2, Protocol.HTTP_1_1))
        .followSslRedirects(true)
        .build()

    /**
     * Stores the application context, which lives as long as the process, instead of the context
     * passed in.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    // ---------------------------
    // 对外暴露的下载方法
    // urls: 候选下载 URL 列表
    // fileName: 保存的文件名
    // threadCount: 分片下载线程数（默认 8）
    // callback: 下载进度回调
    // ---------------------------
    fun downloadFromFastest(
        urls: List<String>,
        fileName: String,
        threadCount: Int = 8,
        callback: DownloadCallback
    ) {
        // Because of this reset, a cancel() made before this call does not stop the new download;
        // downloadJob is overwritten, so cancel() reaches only the most recent launch.
        isCancelled.set(false)
        downloadJob = scope.launch {
            // 1. 先测速，选出最快 URL
            val result = SpeedTester.testFastestUrl(urls, headClient)
            // Only the chosen URL is used from here on; the other candidates are not tried if it
            // fails.
            val bestUrl = result.bestUrl
            Logger.d("MultiThreadDownloader", "开始多线程下载: $bestUrl, 线程数: $threadCount")

            // 2. 获取文件总大小，失败时回退到单线程下载
            val outputFile = DownloadUtil.getDownloadFile(appContext, fileName)
            val fileSize = DownloadUtil.getFileSize(bestUrl, headClient)
            // A size of zero or below, whether reported by the server or the result of a failed
            // probe, leaves nothing to split into ranges, so the whole body is streamed instead.
            if (fileSize <= 0) {
                Logger.w("MultiThreadDownloader", "文件大小为 0 或获取失败，使用单线程下载")
                downloadSingleThread(bestUrl, outputFile, callback)
            } else {
                Logger.d("MultiThreadDownloader", "文件大小: ${fileSize / 1024 / 1024} MB")
                // The requested count goes through calculateThreadCount with fileSize before the
                // ranges are cut, so the number of chunks may differ from threadCount.
                downloadMultiThread(bestUrl, outputFile, fileSize, calculateThreadCount(threadCount, fileSize), callback)
            }
        }
    }

    // 单 URL 下载
    fun download(
        url: String,
        fileName: String,
        threadCount: Int = 8,
        listener: DownloadCallback
    ) {
        isCancelled.set(false)
        // This follows the same flow as downloadFromFastest, without the speed test.
        downloadJob = scope.launch {
            Logger.d("MultiThreadDownloader", "开始多线程下载: $url, 线程数: $threadCount")

            // 获取文件总大小，失败时回退到单线程下载
            val outputFile = DownloadUtil.getDownloadFile(appContext, fileName)
            val fileSize = DownloadUtil.getFileSize(url, headClient)
            if (fileSize <= 0) {
                Logger.w("MultiThreadDownloader", "文件大小为 0 或获取失败，使用单线程下载")
                downloadSingleThread(url, outputFile, listener)
            } else {
                Logger.d("MultiThreadDownloader", "文件大小: ${fileSize / 1024 / 1024} MB")
                downloadMultiThread(url, outputFile, fileSize, calculateThreadCount(threadCount, fileSize), listener)
            }
        }
    }

    /**
     * 多线程分片下载
     */
    suspend fun downloadMultiThread(
        url: String,
        outputFile: File,
        contentLength: Long,
        threadCount: Int,
        callback: DownloadCallback
    ) {
        // setLength preallocates exactly contentLength bytes so that each chunk can seek to its
        // own offset and write on its own; any exception outside the chunk coroutines ends in one
        // onError from the outer catch.
        try {
            // 1. 创建目标文件目录
            outputFile.parentFile?.mkdirs()

            // 2. 预分配文件空间
            RandomAccessFile(outputFile, "rw").use { it.setLength(contentLength) }

            // 3. 计算每个线程负责的块范围
            val chunkTotalSize = contentLength / threadCount

            // 4. 启动多个协程分片下载
            val downloadJobs = ArrayList<Job>()
            // Chunk coroutines add to downloadedBytes as they write, and the progress loop reads
            // it from another IO thread, so the counters are atomics.
            val downloadedBytes = AtomicLong(0)
            val completedChunks = AtomicInteger(0)
            val hasError = AtomicBoolean(false)
            // rangeIgnored is kept separate from hasError so that a 200 reply leads to a
            // single-thread retry instead of an error.
            val rangeIgnored = AtomicBoolean(false)
            var lastProgress = 0

            // 进度更新协程
            val progressJob = scope.launch {
                // The loop polls every 200 ms and posts only when the whole percent changes:
                // 5,242,880 of 10,485,760 bytes gives 50, and a later poll still at 50 posts
                // nothing.
                while (!isCancelled.get() && downloadedBytes.get() < contentLength) {
                    delay(200)
                    val progress = (downloadedBytes.get() * 100 / contentLength).toInt()
                    if (progress != lastProgress) {
                        lastProgress = progress
                        postMain { callback.onProgress(progress, downloadedBytes.get(), contentLength) }
                    }
                }
            }

            // 分片下载协程列表
            for (threadIndex in 0 until threadCount) {
                // The last range absorbs the remainder of the integer division: with contentLength
                // 10 and threadCount 3, chunkTotalSize is 3 and the inclusive ranges are 0-2, 3-5
                // and 6-9.
                val start = threadIndex * chunkTotalSize
                val end = if (threadIndex == threadCount - 1) {
                    contentLength - 1  // 最后一块下载到文件末尾
                } else {
                    start + chunkTotalSize - 1
                }

                // 每个线程使用独立的 HttpClient
                val chunkClient = createChunkClient()

                // These coroutines are launched on scope, not as children of downloadJob, so
                // cancelling that job does not stop them; they end when their read loop sees
                // isCancelled.
                downloadJobs.add(scope.launch {
                    try {
                        // completedChunks counts each downloadChunk that returned without
                        // throwing, including one that stopped early on cancellation.
                        downloadChunk(chunkClient, url, outputFile, start, end, downloadedBytes)
                        completedChunks.incrementAndGet()
                    } catch (e: Exception) {
                        Logger.e("MultiThreadDownloader", "分片下载失败 线程 $threadIndex: ${e.message}")
                        if (e is RangeIgnoredException) rangeIgnored.set(true)
                        hasError.set(true)
                    }
                })
            }
            // 5. 等待所有分片完成
            for (job in downloadJobs) {
                // When downloadJob is cancelled, join throws CancellationException here, and the
                // outer catch rethrows it without a callback.
                job.join()
            }
            // The progress job is stopped explicitly because its loop keeps polling whenever fewer
            // than contentLength bytes were counted.
            progressJob.cancel()
            progressJob.join()

            // A cancelled download returns without onSuccess or onError.
            if (isCancelled.get()) {
                Logger.w("MultiThreadDownloader", "下载被取消")
                return
            }

            // 服务器不支持分片：改为单线程下载整个文件
            if (rangeIgnored.get()) {
                // The single-thread path opens the file with FileOutputStream, which replaces the
                // preallocated and partly written content with the full body.
                downloadSingleThread(url, outputFile, callback)
                return
            }

            // The message shows completed chunks out of threadCount, for example 6/8 when two
            // chunks threw.
            if (hasError.get()) {
                postMain {
                    callback.onError("部分分片下载失败 (${completedChunks.get()}/$threadCount)")
                }
                return
            }

            // This branch runs only when no chunk failed and no cancellation was seen; both posts
            // use the same main-thread Handler, so the 100 percent update runs before onSuccess.
            if (completedChunks.get() == threadCount) {
                // 所有分片完成
                postMain { callback.onProgress(100, contentLength, contentLength) }
                postMain { callback.onSuccess(outputFile.absolutePath) }
            } else {
                Logger.w("MultiThreadDownloader", "异常状态: hasError=false, completed=${completedChunks.get()}/$threadCount")
                postMain {
                    callback.onError("下载状态异常 (${completedChunks.get()}/$threadCount)")
                }
            }

        } catch (e: Exception) {
            // cancel() ends the wait on the chunks with this; a cancelled download reports nothing.
            if (e is CancellationException) throw e
            Logger.e("MultiThreadDownloader", "多线程下载失败", e)
            postMain {
                callback.onError(e.message ?: "未知错误")
            }
        }
    }

    /**
     * 下载单个分片
     */
    @Throws(Exception::class)
    fun downloadChunk(
        client: OkHttpClient,
        url: String,
        outputFile: File,
        startIndex: Long,
        endIndex: Long,
        downloadedBytes: AtomicLong
    ) {
        // The nullable holders let the catch block close whatever was opened before a failure.
        var response: Response? = null
        var raf: RandomAccessFile? = null
        try {
            val request = Request.Builder()
                .url(url)
                .header("Range", "bytes=$startIndex-$endIndex")
                .build()

            response = client.newCall(request).execute()
            val code = response.code
            // Non-2xx codes raise a plain Exception that the caller counts as a failed chunk,
            // while a 2xx other than 206, such as 200, raises RangeIgnoredException.
            if (!response.isSuccessful && code != 206) {
                throw Exception("分片请求失败: $code")
            }
            // A 200 carries the whole file, not this range, so it must not be written here.
            if (code != 206) throw RangeIgnoredException()

            val body = response.body ?: throw Exception("响应体为空")

            val input = body.byteStream()
            // Each chunk opens its own RandomAccessFile on the shared file and seeks to
            // startIndex, so parallel writers touch disjoint regions.
            raf = RandomAccessFile(outputFile, "rw")
            raf.seek(startIndex)

            val buffer = ByteArray(256 * 1024)

            while (true) {
                val bytesRead = input.read(buffer)
                // Breaking on isCancelled returns normally, leaving the range partly written.
                if (bytesRead == -1 || isCancelled.get()) break

                raf.write(buffer, 0, bytesRead)
                downloadedBytes.addAndGet(bytesRead.toLong())
            }

            input.close()
            raf.close()
            response.close()
        } catch (e: Throwable) {
            // 出错时释放响应后继续抛出
            try { raf?.close() } catch (ignored: Exception) {}
            // Both resources are closed on any Throwable before the original exception is rethrown
            // unchanged to the chunk coroutine.
            if (response != null) {
                try {
                    response.close()
                } catch (ignored: Exception) {
                }
            }
            throw e
        }
    }

    /**
     * 回退：单线程下载
     */
    suspend fun downloadSingleThread(
        url: String,
        outputFile: File,
        callback: DownloadCallback
    ) {
        var response: Response? = null
        var output: FileOutputStream? = null
        try {
            // The request has no Range header, so it fetches the whole body, and fallbackClient
            // has longer read and call timeouts for a large transfer.
            val request = Request.Builder()
                .url(url)
                .build()

            // 使用 fallbackClient
            response = fallbackClient.newCall(request).execute()
            val code = response.code
            if (!response.isSuccessful) {
                postMain { callback.onError("下载失败: HTTP $code") }
                return
            }

            val body = response.body
            if (body == null) {
                postMain { callback.onError("响应体为空") }
                return
            }

            // OkHttp reports -1 when no length is known, which turns off the progress posts below
            // but does not stop the download.
            val totalBytes = body.contentLength()
            var downloadedBytes = 0L
            var lastReportedBytes = 0L

            outputFile.parentFile?.mkdirs()

            val input = body.byteStream()
            // FileOutputStream truncates any existing file, including one preallocated by
            // downloadMultiThread.
            output = FileOutputStream(outputFile)
            val buffer = ByteArray(256 * 1024)

            while (true) {
                val bytesRead = input.read(buffer)
                if (bytesRead == -1 || isCancelled.get()) break

                output.write(buffer, 0, bytesRead)
                downloadedBytes += bytesRead

                // 批量更新进度（每 512KB 更新一次，减少 UI 更新开销）
                if (totalBytes > 0 && downloadedBytes - lastReportedBytes >= 512 * 1024) {
                    // A progress post follows roughly every 512 KB read; at 1,048,576 of 4,194,304
                    // bytes the posted progress is 25.
                    lastReportedBytes = downloadedBytes
                    val progress = (downloadedBytes * 100 / totalBytes).toInt()
                    // The count is copied because the posted lambda runs later on the main thread,
                    // when downloadedBytes may have grown.
                    val reportedBytes = downloadedBytes
                    postMain {
                        callback.onProgress(progress, reportedBytes, totalBytes)
                    }
                }
            }

            input.close()
            output.close()
            response.close()
            // Nulling response keeps the finally block from closing it again, and closing output a
            // second time there has no effect.
            response = null

            // Cancellation posts neither onSuccess nor onError.
            if (!isCancelled.get()) {
                postMain { callback.onSuccess(outputFile.absolutePath) }
            }
        } catch (e: Exception) {
            // Network and file errors after the request is sent land here; a bad status or an
            // empty body has already posted its own onError and returned.
            Logger.e("MultiThreadDownloader", "单线程下载失败", e)
            postMain { callback.onError(e.message ?: "未知错误") }
        } finally {
            // 确保响应被释放
            try {
                output?.close()
                response?.close()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * 在主线程执行 UI 回调
     */
    fun postMain(block: () -> Any?) {
        // Callbacks run on the UI thread in the order they were posted, after the download thread
        // has already moved on.
        mainHandler.post { block() }
    }

    /**
     * 取消下载
     */
    fun cancel() {
        // The flag is set first because the chunk and single-thread read loops are not stopped by
        // job cancellation, only by this flag at their next read.
        isCancelled.set(true)
        downloadJob?.let { it.cancel() }
        downloadJob = null
        Logger.d("MultiThreadDownloader", "下载已取消")
    }

    /**
     * 检查是否正在下载
     */
    fun isDownloading(): Boolean {
        // This returns false after cancel(), because downloadJob is cleared, and also once the
        // launched coroutine has finished.
        return downloadJob?.isActive == true
    }
}
