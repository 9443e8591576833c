/*
 * One callback that receives the complete playlist list after each change.
 */
package app.ui

import com.evvolia.app.model.Playlist

/**
 * 歌单列表变化监听（PlaylistManager.listeners），回调在主线程执行，收到的是列表副本。
 */
interface PlaylistChangeListener {
    fun onPlaylistsChanged(playlists: List<Playlist>)
}
