/*
 * Forwards searches to a fresh SongSearchClient and URL lookups to its companion, wrapping source
 * and id in an otherwise empty Song.
 */
package com.evvolia.app.api

import com.evvolia.app.model.Song

/**
 * MusicManager 的搜索/取链入口，都交给 SongSearchClient（YYK 渠道）。
 */
class MusicApi {
    suspend fun searchSongs(keyword: String): List<Song> = SongSearchClient().searchSongs(keyword)

    fun getSongUrl(source: String, rawId: String): String? =
        SongSearchClient.fetchSongUrl(Song(rawId, "", "", "", "", "", 0L, source = source))
}
