package app.ui

import com.evvolia.app.SharedPlaylistFragment
import com.evvolia.app.api.ApiClient2
import com.evvolia.app.api.AuthApi
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SharedSongUrlCoroutine(
    private val fragment: SharedPlaylistFragment,
    private val sharedSong: AuthApi.SharedSong,
    private val song: Song,
) {

    suspend operator fun invoke() {
        val url = withContext(Dispatchers.IO,
            SharedSongUrlFetcher(sharedSong, null)) as String?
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
        ApiClient2().search(targetPkg, SharedSongSearchListener(fragment, sharedSong, song), false, 30)
    }
}
