/*
 * Delivers shared songs as AuthApi.SharedSong items, or an error string.
 */
package app.ui

import com.evvolia.app.api.AuthApi

/**
 * 共享歌单加载结果（PlaylistManager.getSharedPlaylistSongs）。
 */
interface SongListCallback {
    fun onSuccess(songs: List<AuthApi.SharedSong>)
    fun onError(error: String)
}
