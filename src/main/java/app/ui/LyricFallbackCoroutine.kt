/*
 * Runs the lyric fetch on Dispatchers.IO and handles its result back in the caller's coroutine
 * context. Only the song drives the fetch and both fragment callbacks; targetSongId and
 * targetSongName appear only in the warning log.
 */
package app.ui

import com.evvolia.app.MusicPlayerFragment
import com.evvolia.app.api.SongSearchClient
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * YYK lyric fallback of the player page: fetches the song's lyric directly, hands it to
 * onLyricLoaded, and schedules a retry when none came back.
 */
class LyricFallbackCoroutine(
    private val song: Song,
    private val fragment: MusicPlayerFragment,
    private val targetSongId: String,
    private val targetSongName: String,
) {

    suspend operator fun invoke() {
        val lyric = withContext(Dispatchers.IO) { SongSearchClient.fetchLyric(song) }
        // Checked after the fetch resumes. A fragment that was detached during the network wait
        // gets neither callback, so no retry is scheduled for it either.
        if (!fragment.isAdded) return
        if (lyric.isNullOrEmpty()) {
            Logger.w("MusicPlayerFragment", "YYK 兜底未获取到歌词: targetSongId=$targetSongId, name=$targetSongName")
            fragment.scheduleRetryLyricFetch(song)
        } else {
            fragment.onLyricLoaded(song, song.copy(lyric = lyric))
        }
    }

    /**
     * Returns the launched Job, so the caller can cancel the fetch. A cancelled coroutine does not
     * reach either branch of invoke.
     */
    fun launchIn(scope: CoroutineScope) = scope.launch { invoke() }
}
