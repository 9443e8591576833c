/*
 * A function object used as the per-playlist callback. It only logs the song count (0 when songs
 * is null), the manager's current playlist count and any error text.
 */
package app.ui

import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger

/**
 * refreshAllPlaylistSongs 每个歌单的回调。歌曲已由 PlaylistManager 存入本地歌单，这里只记录结果。
 */
class PlaylistRefreshListener(private val manager: PlaylistManager) : (List<Song>?, String?) -> Unit {
    override fun invoke(songs: List<Song>?, error: String?) {
        Logger.d("PlaylistManager", "启动时更新歌单歌曲: ${songs?.size ?: 0} 首, 共 ${manager.playlists.size} 个歌单 ${error ?: ""}")
    }
}
