package com.evvolia.app.api

import com.evvolia.app.model.Song

/**
 * MusicManager 的搜索/取链入口，都交给 ApiClient2（YYK 渠道）。
 */
class MusicApi {
    suspend fun searchSongs(keyword: String): List<Song> = ApiClient2().searchSongs(keyword)

    fun getSongUrl(source: String, rawId: String): String? =
        ApiClient2.fetchSongUrl(Song(rawId, "", "", "", "", "", 0L, source = source))
}
