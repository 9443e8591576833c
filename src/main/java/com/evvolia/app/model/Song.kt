package com.evvolia.app.model

/**
 * Equality and hashing cover every field, so two copies differing only in isFavorite or lyric
 * count as different songs.
 */
data class Song(
    val id: String,                 // 歌曲唯一标识
    val name: String,              // 歌曲名称
    val artist: String,            // 艺术家名字
    val album: String,             // 专辑名称
    val cover: String,             // 封面图片URL
    val url: String,              // 音频文件URL
    val duration: Long,            // 歌曲时长
    val lyric: String = "",        // 歌词内容
    val isFavorite: Boolean = false, // 是否收藏
    val sign: String = "",           // 签名
    val source: String = "",         // 来源信息
    val urlId: String = "", // 获取音频URL的ID
    val picId: String = "", // 获取封面的ID
    val lyricId: String = "" // 获取歌词的ID
)
