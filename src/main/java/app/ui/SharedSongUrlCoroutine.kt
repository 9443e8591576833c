/*
 * Finds a playable URL for a shared song and starts playback, falling back to a search when none
 * is found. The companion launcher runs the work in the fragment's lifecycleScope, so it stops
 * when that lifecycle is destroyed. invoke fetches the URL off the main thread, then either plays
 * a copy of the song carrying it or searches by name and artist.
 */
package app.ui

import com.evvolia.app.SharedPlaylistFragment
import com.evvolia.app.api.SongSearchClient
import com.evvolia.app.api.AuthApi
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SharedSongUrlCoroutine(
    private val fragment: SharedPlaylistFragment,
    private val sharedSong: AuthApi.SharedSong,
    private val song: Song,
) {

    companion object {
        /** SharedSongHandler 在 Fragment 的 lifecycleScope 中启动 */
        @JvmStatic
        fun launch(fragment: SharedPlaylistFragment, sharedSong: AuthApi.SharedSong, song: Song) {
            fragment.lifecycleScope.launch { SharedSongUrlCoroutine(fragment, sharedSong, song)() }
        }
    }

    suspend operator fun invoke() {
        // The fetch runs on Dispatchers.IO, and the code after it resumes on the launching scope's
        // dispatcher.
        val url = withContext(Dispatchers.IO) {
            SharedSongUrlFetcher(sharedSong).fetch() }
        // A null or empty URL falls through to the search instead of playback.
        if (!url.isNullOrEmpty()) {
            Logger.d("SharedPlaylistFragment", "直取共享歌曲URL成功: ${song.name}")
            // 找到了URL，构造临时Song
            val tempSong = song.copy(url = url)
            SharedPlaylistFragment.playSharedSong(fragment, tempSong)
            return
        }
        Logger.w("SharedPlaylistFragment", "直取失败，回退精确搜索: ${song.name}")
        // The fallback query is the name and the artist joined by one space.
        val targetPkg = "${song.name} ${song.artist}"
        SongSearchClient().search(targetPkg, SharedSongSearchListener(fragment, sharedSong, song), false, 30)
    }
}
