/*
 * Runs one of three background jobs for a song on behalf of the player fragment, chosen by mode:
 * lyric/metadata enrichment, or a cover fetch with or without a reload hint on failure. Network
 * work runs on Dispatchers.IO, and the view updates that follow run on the dispatcher invoke was
 * called from. A fetched cover updates the music manager and the on-screen image only while this
 * song is still current. launchIn starts invoke in the given scope and discards its result.
 */
package app.ui

import android.view.View
import com.evvolia.app.MusicPlayerFragment
import com.evvolia.app.model.Song
import app.lyrics.enrichMetadata
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.evvolia.app.api.SongSearchClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MusicPlayerLoadCoroutine(
    private val song: Song,
    private val fragment: MusicPlayerFragment,
    private val mode: Int,
) {

    // mode 0: 元数据, 1: 封面, 其他: 封面（失败时显示重新加载）
    suspend operator fun invoke(): Any? = when (mode) {
        0 -> fetchMetadata()
        1 -> loadCover()
        else -> loadCoverOrReload()
    }

    fun launchIn(scope: CoroutineScope) = scope.launch { invoke() }

    private suspend fun fetchMetadata(): Any? {
        val name = song.name
        val artist = song.artist
        val album = song.album
        if (album.isBlank() || album == "未知") {
            // 仅判断，结果未使用
        }
        // song.duration is in seconds, so 215 becomes 215000 ms.
        val durationMs = 1000L * song.duration
        val lyricsResult = withContext(Dispatchers.IO) {
            // The fragment's lyricLines go in with name, artist and duration, and the result
            // becomes invoke's return value for mode 0.
            enrichMetadata(fragment.lyricLines, name, artist, durationMs) }
        return lyricsResult
    }

    private suspend fun loadCover() {
        val result = withContext(Dispatchers.IO) {
            SongSearchClient.fetchCover(song) }
        // A null, empty or unchanged cover URL skips both the manager update and the redraw.
        if (result.isNullOrEmpty() || result == song.cover) return
        // The manager's cover is updated before the screen check, but only while this song is
        // still current: after a track change it would land on the other song.
        val currentSong = fragment.musicManager.currentSong
        if (currentSong?.id == song.id) fragment.musicManager.updateCurrentSongCover(result)
        // The fetch can finish after a track change, so the image is drawn only if this song is
        // still current and fragment.isAdded holds.
        if (currentSong?.id == song.id && fragment.isAdded) {
            val imageView = fragment.binding.currentPage.coverImageView
            val imageLoader = Coil.imageLoader(imageView.context)
            val builder = ImageRequest.Builder(imageView.context)
            builder.data(result)
            builder.target(imageView)
            builder.transformations(listOf(CircleCropTransformation()))
            builder.error(android.R.drawable.ic_menu_gallery)
            // The second argument is the only difference from the request built in
            // loadCoverOrReload.
            builder.listener(PlayerCoverListener(fragment, 0))
            imageLoader.enqueue(builder.build())
        }
    }

    private suspend fun loadCoverOrReload() {
        // loads cover, then if failed shows reload text
        val result = withContext(Dispatchers.IO) {
            SongSearchClient.fetchCover(song) }
        // Here a missing or unchanged URL shows coverReloadText instead, behind the same
        // current-song and isAdded check.
        if (result.isNullOrEmpty() || result == song.cover) {
            val currentSong = fragment.musicManager.currentSong
            if (currentSong?.id == song.id && fragment.isAdded) {
                fragment.binding.currentPage.coverReloadText.setVisibility(View.VISIBLE)
            }
        } else {
            val currentSong = fragment.musicManager.currentSong
            // After a successful fetch, the manager and the view are updated under the same rules
            // as in loadCover.
            if (currentSong?.id == song.id) fragment.musicManager.updateCurrentSongCover(result)
            if (currentSong?.id == song.id && fragment.isAdded) {
                val imageView = fragment.binding.currentPage.coverImageView
                val imageLoader = Coil.imageLoader(imageView.context)
                val builder = ImageRequest.Builder(imageView.context)
                builder.data(result)
                builder.target(imageView)
                builder.transformations(listOf(CircleCropTransformation()))
                builder.error(android.R.drawable.ic_menu_gallery)
                builder.listener(PlayerCoverListener(fragment, 1))
                imageLoader.enqueue(builder.build())
            }
        }
    }
}
