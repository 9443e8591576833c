/*
 * Looks up a song's current URL and lyrics through a callback-based search, and applies lyrics
 * fetched for the player fragment. Callback searches become waits: one coroutine joins a Job,
 * while the other blocks on a CountDownLatch for at most ten seconds. The fragment extensions
 * fetch on the IO dispatcher, then resume on the caller's context and check that the fragment is
 * still attached and the song still current before changing lyric state or views.
 * fetchLddcLyricsAsync always removes the song from lddcRequestingIds when it ends.
 */
package app.ui

import android.view.View
import app.lyrics.LyricSource
import app.lyrics2.LyricLine
import com.evvolia.app.FavoriteManager
import com.evvolia.app.MusicPlayerFragment
import com.evvolia.app.api.SongSearchClient
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import app.lyrics2.ParsedLyric

internal suspend fun updateSongUrl(song: Song): Song? {
    Logger.d("AutoDownloadManager", "搜索最新URL: ${song.name}")
    var latest: Song? = null
    val result = Job()
    // The search reports through the callback; wait for it before reading the result.
    SongSearchClient().search("${song.name} ${song.artist}", { found ->
        latest = found
        result.complete()
    })
    result.join()
    // A null from the search returns null and leaves the favorites untouched.
    val found = latest ?: return null
    val url = found.url
    // An empty lyric from the search keeps the song's existing lyric.
    val finalLyric = if (found.lyric.isNotEmpty()) found.lyric else song.lyric
    val updated = song.copy(url = url, lyric = finalLyric)
    FavoriteManager.getInstance().updateSong(updated)
    return updated
}

internal suspend fun MusicPlayerFragment.fetchTtmlMetadata(targetSongId: String, currentSong: Song) {
    val synced = withContext(Dispatchers.IO) {
        @Suppress("UNCHECKED_CAST")
        MusicPlayerLoadCoroutine(currentSong, this@fetchTtmlMetadata, 0)() as List<LyricLine>?
    }
    // Drops the result if the fragment detached or the lyric view moved to another song during the
    // fetch.
    if (!isAdded || currentLyricSongId != targetSongId) return
    if (synced == null || synced.isEmpty()) {
        Logger.d("MusicPlayerFragment", "TTML无平台元数据可补: ${currentSong.name}")
        return
    }
    lyricLines = synced
    // The cache entry stores the current offset and word-by-word flag alongside the lines.
    lyricCache[targetSongId] = ParsedLyric(synced, lyricOffsetMs, lyricWordByWord)
    if (lyricWordByWord) {
        cacheLddcLyricsLocally(targetSongId, synced)
    }
    lyricAdapter.setLines(synced)
    // The old index pointed into the replaced lines, so it is reset.
    currentLyricIndex = -1
    Logger.d("MusicPlayerFragment", "TTML补元数据完成: ${currentSong.name}, ${synced.size}行")
}

internal suspend fun MusicPlayerFragment.fetchLddcLyricsAsync(
    song: Song,
    onLyricUnavailable: () -> Unit,
) {
    try {
        val lines = withContext(Dispatchers.IO) {
            // Duration is multiplied by 1000, so 215 is passed as 215000L.
            LyricSource.fetchLyrics(song.name, song.artist, song.album, song.duration * 1000L)
        }
        if (!isAdded) {
            return
        }
        val currentPlaying = musicManager.currentSong
        // Discards the result only when id, name and the lyric view's song id all differ; any one
        // match keeps it.
        if (currentPlaying?.id != song.id && currentPlaying?.name != song.name && currentLyricSongId != song.id) {
            Logger.d("MusicPlayerFragment", "LDDC 歌词返回时歌曲已切换，丢弃: ${song.name}")
            return
        }
        if (lines != null && lines.isNotEmpty()) {
            lddcSucceededIds.add(song.id)
            applyLddcLyrics(song, lines)
            lyricRetryCount = 0
        } else {
            binding.currentPage.loadingLyricText.text = "暂无歌词"
            binding.currentPage.loadingLyricText.visibility = View.VISIBLE
            binding.currentPage.lyricRecyclerView.visibility = View.INVISIBLE
            // Cleared before the fallback, which may ask for this song again.
            lddcRequestingIds.remove(song.id)
            onLyricUnavailable()
        }
    } catch (e: Exception) {
        Logger.e("MusicPlayerFragment", "LDDC 歌词请求异常", e)
        // On an exception, the fallback runs only if this song is still playing.
        if (isAdded && musicManager.currentSong?.id == song.id) {
            lddcRequestingIds.remove(song.id)
            onLyricUnavailable()
        }
    } finally {
        lddcRequestingIds.remove(song.id)
    }
}

internal suspend fun fetchLyricsWithLatch(
    song: Song,
    metadataHolder: Ref.ObjectRef<Song?>,
): Boolean {
    val latch = CountDownLatch(1)
    val apiClient = SongSearchClient()
    apiClient.search("${song.name} ${song.artist}", { found ->
        metadataHolder.element = found
        latch.countDown()
    }, true)
    // Blocks the calling thread for up to ten seconds; false means the callback never fired, and
    // metadataHolder may be unset.
    return latch.await(10, TimeUnit.SECONDS)
}
