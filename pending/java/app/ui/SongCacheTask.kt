package app.ui

import android.util.Log
import app.lyrics.LyricSource
import com.evvolia.app.DownloadManager
import com.evvolia.app.model.Song

suspend fun MusicManager.cacheSong(song: Song) {
    Log.d("MusicManager", "后台缓存下载: ${song.name}")
    // Progress is only logged here.
    val success = DownloadManager.getInstance().downloadSong(song, song.url) { progress ->
        com.evvolia.app.util.Logger.d("MusicManager", "缓存进度: ${progress}%")
    }
    // There are at most two attempts, and nothing runs after the retry.
    if (!success) {
        Log.w("MusicManager", "缓存下载失败, 重试一次: ${song.name}")
        DownloadManager.getInstance().downloadSong(song, song.url) { progress ->
            com.evvolia.app.util.Logger.d("MusicManager", "重试进度: ${progress}%")
        }
    }
}

/**
 * 查询歌曲歌词；专辑为空白或“未知”时不作为查询条件。
 */
suspend fun MusicManager.fetchSongLyrics(song: Song): LyricFetchResult {
    return LyricSource.fetchLyrics(
        songName = song.name,
        artistName = song.artist,
        album = song.album.takeIf { !it.isBlank() && it != "未知" },
        durationMs = song.duration * 1000L
    )
}
