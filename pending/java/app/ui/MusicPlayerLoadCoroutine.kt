package app.ui

import com.evvolia.app.MusicPlayerFragment
import com.evvolia.app.model.Song
import app.lyrics.MetadataEnrichment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MusicPlayerLoadCoroutine(
    private val song: Song,
    private val fragment: MusicPlayerFragment,
    private val mode: Int,
) {

    // mode 0: 元数据, 1: 封面, 其他: 封面（失败时显示重新加载）
    suspend operator fun invoke(): Any? = when (mode) {
        // Only mode 0 returns a value, the lyrics result. The cover modes return Unit.
        0 -> fetchMetadata()
        1 -> loadCover()
        else -> loadCoverOrReload()
    }

    private suspend fun fetchMetadata(): Any? {
        val name = song.name
        val artist = song.artist
        val album = song.album
        if (album.isBlank() || album == "未知") {
            // 仅判断，结果未使用
        }
        // Song duration is in seconds here and becomes milliseconds, e.g. 245 s gives 245000 ms.
        val durationMs = 1000L * song.duration
        val lyricsResult = withContext(Dispatchers.IO,
            MetadataEnrichment(fragment.lyricLines, name, artist, durationMs, null))
        return lyricsResult
    }

    private suspend fun loadCover() {
        val result = withContext(Dispatchers.IO,
            SongRequestTask(song, null, 2)) as String?
        if (result.isNullOrEmpty() || result == song.cover) return
        // The manager's cover is updated before the screen check, so it holds the new cover even
        // if the user has moved to another song.
        fragment.getMusicManager().updateCurrentSongCover(result)
        val currentSong = fragment.getMusicManager().currentSong
        // The fetch can finish after a track change, so the image is drawn only if this song is
        // still current and fragment.v() holds.
        if (currentSong?.id == song.id && fragment.v()) {
            val imageView = fragment.binding.currentPage.coverImageView
            val imageLoader = x3.a_2.a(imageView.context)
            val builder = i4.g(imageView.context)
            builder.c = result
            builder.c(imageView)
            builder.f = m7.l_2.Y(arrayOf(l4.a_2()).toList())
            builder.b(android.R.drawable.ic_menu_gallery)
            builder.e = CoverLoadListener(fragment, 0)
            (imageLoader as x3.k_2).b(builder.a())
        }
    }

    private suspend fun loadCoverOrReload() {
        // loads cover, then if failed shows reload text
        val result = withContext(Dispatchers.IO,
            SongRequestTask(song, null, 3)) as String?
        if (result.isNullOrEmpty() || result == song.cover) {
            val currentSong = fragment.getMusicManager().currentSong
            if (currentSong?.id == song.id && fragment.v()) {
                // 0 is View.VISIBLE. The reload text is shown only when this song is still on
                // screen.
                fragment.binding.currentPage.coverReloadText.setVisibility(0)
            }
        } else {
            fragment.getMusicManager().updateCurrentSongCover(result)
            val currentSong = fragment.getMusicManager().currentSong
            if (currentSong?.id == song.id && fragment.v()) {
                val imageView = fragment.binding.currentPage.coverImageView
                val imageLoader = x3.a_2.a(imageView.context)
                val builder = i4.g(imageView.context)
                builder.c = result
                builder.c(imageView)
                builder.f = m7.l_2.Y(arrayOf(l4.a_2()).toList())
                builder.b(android.R.drawable.ic_menu_gallery)
                builder.e = CoverLoadListener(fragment, 1)
                (imageLoader as x3.k_2).b(builder.a())
            }
        }
    }
}
