/*
 * Downloads one song's audio over HTTP into the file the manager gives for it, and reports
 * whole-percent progress on the main thread. It then checks the saved file for being empty or cut
 * short against an expected duration before recording the song. The manager supplies the HTTP
 * client, the target path, duration probing and the downloaded-songs list, which changes and is
 * saved only on success. Every failure path returns false, and an exception also deletes the file
 * at the song path.
 */
package app.ui

import com.evvolia.app.DownloadManager
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.FileOutputStream

class DownloadSongCoroutine(private val song: Song, private val url: String, private val manager: DownloadManager, private val onProgress: (Int) -> Unit) {

    
    suspend operator fun invoke(): Boolean {
        try {
            Logger.d("DownloadManager", "开始下载歌曲: ${song.name}")
            val requestBuilder = Request.Builder()
            requestBuilder.url(url)
            requestBuilder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
            requestBuilder.header("Referer", "https://music.163.com")
            requestBuilder.header("Origin", "https://music.163.com")
            val request = requestBuilder.build()
            // OkHttp's execute() is synchronous and runs on whatever dispatcher invoke was called
            // from; only the progress callbacks are moved to Dispatchers.Main.
            val response = manager.okHttpClient.newCall(request).execute()
            val body = response.body
            if (!response.isSuccessful) {
                Logger.e("DownloadManager", "下载失败: HTTP ${response.code}")
                response.close()
                return false
            }
            if (body == null) return false
            
            // contentLength() is -1 when the size is unknown, and the check at 47 then skips all
            // progress reporting.
            val totalBytes = body.contentLength()
            val inputStream = body.byteStream()
            val outputFile = manager.getSongFilePath(song)
            
            var bytesRead: Long
            var totalBytesRead = 0L
            var lastProgress = 0
            val buffer = ByteArray(8192)
            
            inputStream.use { inStream ->
                FileOutputStream(outputFile).use { outStream ->
                    while (inStream.read(buffer).also { bytesRead = it.toLong() } != -1) {
                        outStream.write(buffer, 0, bytesRead.toInt())
                        totalBytesRead += bytesRead
                        if (totalBytes > 0L) {
                            // For example, 4096 of 10000 bytes gives 40. A report goes out only
                            // when the percent changes, so there are at most 100 switches to the
                            // main thread, and 0 itself is never reported.
                            val progress = (100 * totalBytesRead / totalBytes).toInt()
                            if (progress != lastProgress) {
                                withContext(Dispatchers.Main) { SuspendTask(1, progress, onProgress).run() }
                                lastProgress = progress
                            }
                        }
                    }
                }
            }
            
            // A download of zero bytes is removed so no empty file stays at the song path.
            if (outputFile.length() <= 0L) {
                outputFile.delete()
                Logger.e("DownloadManager", "下载失败: 文件为空")
                return false
            }
            
            val actualDurationMs = manager.getAudioDurationMs(outputFile)
            // Expected duration comes from song.duration in seconds, else from the fallback
            // lookup, else 0, which means unknown.
            val expectedDurationMs = if (song.duration > 0L) song.duration * 1000L else {
                val metaSec = manager.fetchNeteaseDurationSecFallback(song)
                if (metaSec > 0L) metaSec * 1000L else 0L
            }
            
            var isTruncated = false
            // Above 60 s, audio more than 10 s short counts as truncated: an expected 240000 ms
            // gives a threshold of 230000, so 200000 fails. An actual duration of 0 (unknown)
            // never counts as truncated.
            if (expectedDurationMs > 60000L) {
                isTruncated = actualDurationMs > 0L && actualDurationMs < expectedDurationMs - 10000L
            } else if (expectedDurationMs > 0L) {
                // For short tracks the limit is 60 percent: an expected 50000 ms fails below
                // 30000.
                isTruncated = actualDurationMs > 0L && actualDurationMs < expectedDurationMs * 60 / 100
            } else {
                // With no expected duration, any known length up to 90 s is treated as truncated.
                isTruncated = actualDurationMs in 1L..90000L
            }
            
            if (isTruncated) {
                outputFile.delete()
                Logger.e("DownloadManager", "下载截断: 期望${expectedDurationMs / 1000}s 实际${actualDurationMs / 1000}s, 已删除: ${song.name}")
                return false
            }
            
            // Entries matched by SongIdentityPredicate are removed before the song is appended,
            // then the list is persisted.
            manager.downloadedSongs.removeIf(SongIdentityPredicate(manager, song, 1))
            manager.downloadedSongs.add(song)
            manager.saveDownloadedSongs()
            Logger.d("DownloadManager", "下载成功: ${song.name}, 文件大小: ${outputFile.length()} bytes, 时长: ${actualDurationMs / 1000}s")
            return true
        } catch (e: Exception) {
            Logger.e("DownloadManager", "下载异常", e)
            // The path is fetched again because outputFile may not exist yet when the exception is
            // thrown.
            val partialFile = manager.getSongFilePath(song)
            if (partialFile.exists()) partialFile.delete()
            return false
        }
    }
}
