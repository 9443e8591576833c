/*
 * Runs one of several small jobs for the player fragment, main activity, song list and two title
 * views, choosing the job from kind and casting its two untyped arguments to match. Kinds 5, 6 and
 * 8 change views and so belong on the main thread, while kinds 10 and 18 make network calls and
 * are started on threads of their own. Kind 18 alone switches threads itself, posting its result
 * through the main looper.
 */
package app.async

import android.os.Handler
import android.os.Looper
import app.song.adapter.SongAdapter
import app.ui.PlayerAnimationRunnable
import com.evvolia.app.DeleteCallback
import com.evvolia.app.DownloadManager
import com.evvolia.app.MainActivity
import com.evvolia.app.MusicPlayerFragment
import com.evvolia.app.api.SongSearchClient
import com.evvolia.app.model.Playlist
import com.evvolia.app.model.Song
import com.evvolia.app.util.LyricParser
import kotlin.jvm.internal.Ref

/**
 * Runnable shared by several screens; kind picks the job.
 * Kinds 5 and 6: title gradient; 8: commit a player swipe; 9: lyric retry; 10: lyric prefetch of
 * queued songs; 11: open a playlist once the favourites page exists.
 * Kind 18: background cover search for a SongAdapter row (first = Song, second = SongAdapter).
 */
class TaskRunnable(private val first: Any?, private val kind: Int, private val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            // Kinds 5 and 6: gradient on the auth / cache manager title (first = Fragment, second = TextView).
            5, 6 -> {
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached when this runs.
                val context = (first as androidx.fragment.app.Fragment).requireContext()
                app.ui.GradientTextRunnable(second as android.widget.TextView, context.getColor(app.ui.ColorResources.primary), context.getColor(app.ui.ColorResources.accent)).run()
            }
            // Kind 8: the current page has slid out (first = swipe direction, second = fragment). An
            // upward swipe (-1) plays the next song, a downward one the previous; the page then fades
            // back in while the preview fades out and is reset.
            8 -> {
                val fragment = second as MusicPlayerFragment
                // An element of 0 is not below 0, so it counts as downward and plays the previous
                // song.
                if ((first as Ref.IntRef).element < 0) {
                    fragment.musicManager.playNext(fragment.requireContext())
                } else {
                    fragment.musicManager.playPrevious(fragment.requireContext())
                }
                // Translation and scale go back to rest and alpha to 0, so the 150 ms fade-in
                // starts from an invisible page in its normal place.
                val current = fragment.binding.currentPage.root
                current.translationY = 0f
                current.scaleX = 1f
                current.scaleY = 1f
                current.alpha = 0f
                current.animate().alpha(1f).setDuration(150).start()
                // PlayerAnimationRunnable kind 6 runs only after the preview's fade has ended.
                fragment.binding.previewPage.root.animate().alpha(0f).setDuration(150)
                    .withEndAction(PlayerAnimationRunnable(fragment, 6)).start()
            }
            // Kind 9: retry the lyric fetch (first = fragment, second = Song).
            9 -> (first as MusicPlayerFragment).fetchLyrics(second as Song)
            // Kind 10: runs on its own thread (first = songs, second = fragment). Songs already in
            // the cache are skipped; a song without an embedded lyric gets the yinyueku one.
            10 -> {
                val fragment = second as MusicPlayerFragment
                // Each element is cast to Song, so a non-Song entry throws ClassCastException and
                // stops the rest of the prefetch.
                for (song in first as List<*>) {
                    song as Song
                    if (fragment.lyricCache.containsKey(song.id)) continue
                    // fetchLyric is called only for an empty embedded lyric. A null or empty
                    // result leaves the song out of the cache, so a later prefetch tries it again.
                    val lyric = song.lyric.ifEmpty { SongSearchClient.fetchLyric(song) }
                    if (!lyric.isNullOrEmpty()) {
                        fragment.lyricCache[song.id] = LyricParser.parseLyric(lyric)
                    }
                }
            }
            // Kind 11: posted after the pager switched to page 2 (first = MainActivity, second = Playlist).
            11 -> {
                // If favoritesFragment is still null, nothing is called and the playlist stays
                // closed.
                val playlist = second as Playlist
                (first as MainActivity).favoritesFragment?.showPlaylist(playlist.id, playlist.name)
            }
            18 -> {
                val song = first as Song
                val adapter = second as SongAdapter
                // Runs on its own thread; only a found cover is written back, on the main thread.
                val cover = SongSearchClient.fetchCover(song) ?: return
                Handler(Looper.getMainLooper()).post {
                    // The row is found again by id on the main thread because the list may have
                    // changed during the search. A song no longer present gives -1, and nothing is
                    // written.
                    val index = adapter.songs.indexOfFirst { it.id == song.id }
                    if (index >= 0) {
                        // copy keeps every other field, and notifyItemChanged redraws just that
                        // one row.
                        adapter.songs[index] = adapter.songs[index].copy(cover = cover)
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    companion object {
        /** Deletes the downloaded file of song and reports the outcome to callback. */
        @JvmStatic
        fun deleteDownloadedSong(fragment: androidx.fragment.app.Fragment, song: Song, callback: DeleteCallback) {
            // A false result reports the fixed failure message together with the song.
            if (DownloadManager.getInstance().deleteDownloadedSong(song)) {
                callback.onSuccess(song)
            } else {
                callback.onError(song, "删除失败")
            }
        }
    }
}
