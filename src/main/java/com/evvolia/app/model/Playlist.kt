/*
 * Holds a playlist's metadata and songs; the nested CreatePlaylistRequest carries only the fields
 * needed to create one, and toCreateRequest builds that request from an existing Playlist.
 */
package com.evvolia.app.model

/**
 * 歌单信息数据类
 */
data class Playlist(
    val id: String,                    // 歌单ID
    val name: String,                // 歌单名称
    val description: String = "", // 歌单描述
    val cover: String = "",         // 歌单封面图URL
    val userId: String,          // 创建用户ID
    val songs: List<Song> = emptyList(), // 歌单歌曲列表
    val songCount: Int = 0,   // 歌单歌曲数量
    val createdAt: String = "", // 创建时间
    val updatedAt: String = ""  // 更新时间
) {
    /**
     * 创建歌单请求数据
     */
    data class CreatePlaylistRequest(
        val name: String,               // 歌单名称
        val description: String = "", // 歌单描述
        val cover: String = ""         // 歌单封面图URL
    )
    
    /**
     * 将Playlist转换为CreatePlaylistRequest
     */
    fun toCreateRequest(): CreatePlaylistRequest {
        /**
         * Copies only name, description and cover, so id, userId, songs, songCount and timestamps
         * are not carried into the request.
         */
        return CreatePlaylistRequest(
            name = this.name,
            description = this.description,
            cover = this.cover
        )
    }
}
