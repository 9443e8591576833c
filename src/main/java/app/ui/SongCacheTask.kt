/*
 * Caches a song's audio on the IO dispatcher and queries its lyrics, as extensions on
 * DownloadManager and MusicManager. A failed cache download is retried exactly once.
 */
package app.ui

import android.util.Log
import app.lyrics.LyricSource
import app.lyrics2.LyricLine
import com.evvolia.app.DownloadManager
import com.evvolia.app.MusicManager
import com.evvolia.app.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 后台缓存：DownloadSongCoroutine（请求头、主线程进度、截断校验）在 IO 线程运行 */
suspend fun DownloadManager.cacheSong(song: Song): Boolean = withContext(Dispatchers.IO) {
    Log.d("MusicManager", "后台缓存下载: ${song.name}")
    val success = DownloadSongCoroutine(song, song.url, DownloadManager.getInstance()) { progress ->
        com.evvolia.app.util.Logger.d("MusicManager", "缓存进度: ${progress}%")
    }.invoke()
    // If the first attempt fails, the second attempt's result is returned unchanged. If the first
    // attempt succeeds, the function returns true.
    if (!success) {
        Log.w("MusicManager", "缓存下载失败, 重试一次: ${song.name}")
        return@withContext DownloadSongCoroutine(song, song.url, DownloadManager.getInstance()) { progress ->
            com.evvolia.app.util.Logger.d("MusicManager", "重试进度: ${progress}%")
        }.invoke()
    }
    true
}

/**
 * 查询歌曲歌词；专辑为空白或“未知”时不作为查询条件。
 */
suspend fun MusicManager.fetchSongLyrics(song: Song): List<LyricLine>? {
    return LyricSource.fetchLyrics(
        title = song.name,
        artist = song.artist,
        album = song.album.takeIf { !it.isBlank() && it != "未知" } ?: "",
        durationMs = song.duration * 1000L
    )
}
