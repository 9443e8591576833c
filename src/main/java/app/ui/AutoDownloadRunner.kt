/*
 * Downloads a list of songs one after another and publishes progress through downloadingState,
 * songState and progressState on AutoDownloadManager. For each song it resolves a URL on the IO
 * dispatcher, hands it to DownloadSongCoroutine with a callback that writes progress, logs the
 * result, and then waits one second. A failure on one song is logged and the loop moves on.
 * Cancellation stops the loop, and the flag, song and progress are reset after a normal end or a
 * cancellation.
 */
package app.ui

import com.evvolia.app.DownloadManager
import com.evvolia.app.api.SongSearchClient
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * ArrayList(songs) copies the list, so changes the caller makes to its own list later do not
 * change this run.
 */
suspend fun AutoDownloadManager.downloadSongs(songs: List<Song>, downloader: DownloadManager) =
    AutoDownloadRunner(this, ArrayList(songs), downloader).run()

class AutoDownloadRunner(
    private val state: AutoDownloadManager,
    private val songs: ArrayList<Song>,
    private val downloader: DownloadManager
) {
    suspend fun run() {
        val playing = state.downloadingState
        val currentSong = state.songState
        val position = state.progressState

        playing.value = true
        for (song in songs) {
            // This check runs before each song, so a cancelled job starts no new download.
            if (!coroutineContext.isActive) break

            currentSong.value = song
            position.value = 0

            Logger.d("AutoDownloadManager", "自动下载: ${song.name}")

            // 在 IO 线程通过音乐库接口（SongSearchClient）获取歌曲 URL
            try {
                val songData = withContext(Dispatchers.IO) {
                    SongSearchClient.resolve(song)
                }

                // A null result or an empty URL skips the song with a warning, and the one-second
                // pause still follows.
                if (songData != null && songData.url.isNotEmpty()) {
                    val downloaded = DownloadSongCoroutine(
                        songData,
                        songData.url,
                        downloader,
                        { position.value = it }
                    ).invoke()

                    if (downloaded) {
                        Logger.d("AutoDownloadManager", "下载成功: ${song.name}")
                    } else {
                        Logger.w("AutoDownloadManager", "下载失败: ${song.name}")
                    }
                } else {
                    Logger.w("AutoDownloadManager", "无法获取URL，跳过: ${song.name}")
                }
            } catch (e: Exception) {
                Logger.e("AutoDownloadManager", "下载异常: ${song.name}", e)
            }

            if (!coroutineContext.isActive) break

            // 每首歌之间间隔 1 秒
            // Cancelled during the wait, the loop breaks so that the reset below still runs.
            try { delay(1000L) } catch (e: CancellationException) { break }
        }

        // With three songs, this runs after the third song's one-second pause, or earlier if
        // cancelled. It clears the current song and progress.
        playing.value = false
        currentSong.value = null
        position.value = 0
        Logger.i("AutoDownloadManager", "自动下载完成")
    }
}
