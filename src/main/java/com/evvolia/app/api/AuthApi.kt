/*
 * Declares the HTTP endpoints the app calls for login, registration, the announcement, heartbeat,
 * favorites, playlists, the shared playlist, avatar upload and listening totals, together with the
 * request and response shapes each one uses. A caller gets a Retrofit implementation of the
 * interface, calls a method to get a Call, and must execute or enqueue that Call before anything
 * is sent. Requests go out as @Body objects or @Query user_id and playlist_id values. The server
 * row types convert themselves into the app's Song and Playlist models through toSong and
 * toPlaylist, which replace null text fields with empty strings.
 */
package com.evvolia.app.api

import com.evvolia.app.model.LoginResponse
import com.evvolia.app.model.Playlist
import com.evvolia.app.model.RegisterRequest
import com.evvolia.app.model.RegisterResponse
import com.evvolia.app.model.Song
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each method only describes one request. Nothing is sent until the returned Call is run, and a
 * single Call can be run only once, so a retry needs clone() or a fresh call.
 */
interface AuthApi {

    /**
     * Paths start with a slash, so Retrofit resolves them against the host of the base URL and
     * drops any path segment that the base URL carries.
     */
    @POST("/api/auth/login")
    fun login(
        @Body credentials: LoginCredentials
    ): Call<LoginResponse>

    /**
     * The body is the RegisterRequest model from the model package, not one of the nested request
     * classes below.
     */
    @POST("/api/auth/register")
    fun register(
        @Body request: RegisterRequest
    ): Call<RegisterResponse>

    /** 获取服务器状态（公告等） */
    @GET("/api/announcement")
    fun getAnnouncement(): Call<AnnouncementResponse>

    /**
     * Takes a HeartbeatRequest whose only required field is user_id, so the smallest call is
     * HeartbeatRequest(userId).
     */
    @POST("/api/auth/heartbeat")
    fun heartbeat(
        @Body request: HeartbeatRequest
    ): Call<HeartbeatResponse>

    // === 收藏夹 API ===

    /** 添加收藏 */
    @POST("/api/favorites")
    fun addFavorite(
        @Body request: AddFavoriteRequest
    ): Call<AddFavoriteResponse>

    /** 取消收藏 */
    @POST("/api/favorites/remove")
    fun removeFavorite(
        @Body request: RemoveFavoriteRequest
    ): Call<RemoveFavoriteResponse>

    /** 获取收藏列表 */
    @GET("/api/favorites")
    fun getFavorites(
        @Query("user_id") userId: String
    ): Call<List<ServerFavorite>>

    // === 歌单 API ===

    /** 创建歌单 */
    @POST("/api/playlists")
    fun createPlaylist(
        @Body request: CreatePlaylistRequest
    ): Call<CreatePlaylistResponse>

    /** 删除歌单 */
    @POST("/api/playlists/delete")
    fun deletePlaylist(
        @Body request: DeletePlaylistRequest
    ): Call<DeletePlaylistResponse>

    /** 获取用户歌单列表 */
    @GET("/api/playlists")
    fun getPlaylists(
        @Query("user_id") userId: String
    ): Call<List<ServerPlaylist>>

    /** 添加歌曲到歌单 */
    @POST("/api/playlists/songs")
    fun addSongToPlaylist(
        @Body request: AddSongToPlaylistRequest
    ): Call<AddSongToPlaylistResponse>

    /** 从歌单移除歌曲 */
    @POST("/api/playlists/songs/remove")
    fun removeSongFromPlaylist(
        @Body request: RemoveSongFromPlaylistRequest
    ): Call<RemoveSongFromPlaylistResponse>

    /** 获取歌单内歌曲 */
    @GET("/api/playlists/songs")
    fun getPlaylistSongs(
        @Query("user_id") userId: String,
        @Query("playlist_id") playlistId: String
    ): Call<List<ServerPlaylistSong>>

    /** 获取共享歌单 */
    @GET("/api/playlists/shared")
    fun getSharedPlaylistSongs(): Call<List<SharedSong>>

    /** 添加歌曲到共享歌单 */
    @POST("/api/playlists/shared/songs")
    fun addSharedSong(
        @Body request: AddSharedSongRequest
    ): Call<AddSharedSongResponse>

    /** 从共享歌单移除歌曲 */
    @POST("/api/playlists/shared/songs/remove")
    fun removeSharedSong(
        @Body request: RemoveSharedSongRequest
    ): Call<RemoveSharedSongResponse>

    /** 获取用户共享歌单中的歌曲数量 */
    @GET("/api/playlists/shared/user-count")
    fun getSharedSongUserCount(
        @Query("user_id") userId: String
    ): Call<SharedUserCount>

    // === 头像 API ===

    /** 上传头像给服务器 */
    @POST("/api/auth/avatar")
    fun uploadAvatar(
        @Body request: AvatarUploadRequest
    ): Call<AvatarUploadResponse>

    // === 听歌统计 API ===

    @POST("/api/stats/listening")
    fun uploadListeningStats(
        @Body request: ListeningStatsRequest
    ): Call<ListeningStatsResponse>

    /**
     * This uses the same path as uploadListeningStats. The HTTP method alone tells reading the
     * total apart from writing it.
     */
    @GET("/api/stats/listening")
    fun getListeningStats(
        @Query("user_id") userId: String
    ): Call<ListeningStatsData>

    // === Request/Response 数据类 ===

    data class LoginCredentials(
        val username: String,
        val password: String
    )

    /**
     * device_info and app_version default to null and app_version_code defaults to 0, so a caller
     * that omits them still builds a valid object.
     */
    data class HeartbeatRequest(
        val user_id: String,
        val device_info: String? = null,
        val app_version: String? = null,
        val app_version_code: Int = 0
    )

    /**
     * success is nullable, so a caller should test it with == true rather than treat it as a plain
     * Boolean.
     */
    data class HeartbeatResponse(
        val success: Boolean?
    )

    /**
     * Only user_id, song_id and song_name are required. The URL, source and sign default to null,
     * so a favorite can be stored with metadata alone.
     */
    data class AddFavoriteRequest(
        val user_id: String,
        val song_id: String,
        val song_name: String,
        val song_artist: String?,
        val song_album: String?,
        val song_cover: String?,
        val song_lyric: String?,
        val song_url: String? = null,
        val song_source: String? = null,
        val song_sign: String? = null
    )

    /**
     * id is nullable even on success, so callers must not assume a server id comes back.
     */
    data class AddFavoriteResponse(
        val success: Boolean,
        val id: String?,
        val message: String?
    )

    /**
     * A favorite is identified by the pair (user_id, song_id). Removal goes through POST to a
     * /remove path, with these ids in the body.
     */
    data class RemoveFavoriteRequest(
        val user_id: String,
        val song_id: String
    )

    /**
     * message is nullable and may be absent whether success is true or false.
     */
    data class RemoveFavoriteResponse(
        val success: Boolean,
        val message: String?
    )

    /**
     * description defaults to an empty string rather than null, so it is always present in the
     * object.
     */
    data class CreatePlaylistRequest(
        val user_id: String,
        val name: String,
        val description: String = ""
    )

    /**
     * As with AddFavoriteResponse, id may be null, so a caller cannot rely on getting the new
     * playlist's id from this response.
     */
    data class CreatePlaylistResponse(
        val success: Boolean,
        val id: String?,
        val message: String?
    )

    /**
     * user_id goes along with playlist_id, so the request names both the owner and the playlist.
     */
    data class DeletePlaylistRequest(
        val user_id: String,
        val playlist_id: String
    )

    /**
     * message is optional text, and success alone decides the outcome.
     */
    data class DeletePlaylistResponse(
        val success: Boolean,
        val message: String?
    )

    /**
     * Carries the same song fields as AddFavoriteRequest, plus playlist_id to choose the target
     * playlist.
     */
    data class AddSongToPlaylistRequest(
        val user_id: String,
        val playlist_id: String,
        val song_id: String,
        val song_name: String,
        val song_artist: String?,
        val song_album: String?,
        val song_cover: String?,
        val song_lyric: String?,
        val song_url: String? = null,
        val song_source: String? = null,
        val song_sign: String? = null
    )

    /**
     * No id is returned, so a song in a playlist is addressed later by the (playlist_id, song_id)
     * pair.
     */
    data class AddSongToPlaylistResponse(
        val success: Boolean,
        val message: String?
    )

    /**
     * The song to remove is named by song_id inside playlist_id, not by the row id that
     * ServerPlaylistSong carries.
     */
    data class RemoveSongFromPlaylistRequest(
        val user_id: String,
        val playlist_id: String,
        val song_id: String
    )

    /**
     * message is nullable and is only extra text.
     */
    data class RemoveSongFromPlaylistResponse(
        val success: Boolean,
        val message: String?
    )

    /**
     * Adds username to the song fields, because SharedSong rows show who shared each entry.
     */
    data class AddSharedSongRequest(
        val user_id: String,
        val username: String,
        val song_id: String,
        val song_name: String,
        val song_artist: String?,
        val song_album: String?,
        val song_cover: String?,
        val song_lyric: String?,
        val song_url: String? = null,
        val song_source: String? = null,
        val song_sign: String? = null
    )

    /**
     * Every field is nullable. remaining is the server's count after the add, so a caller should
     * fall back to getSharedSongUserCount when it is null.
     */
    data class AddSharedSongResponse(
        val success: Boolean?,
        val message: String?,
        val remaining: Int?
    )

    /**
     * Shared songs are removed by (user_id, song_id), which limits a removal to the caller's own
     * entries in the request.
     */
    data class RemoveSharedSongRequest(
        val user_id: String,
        val song_id: String
    )

    /**
     * success is nullable here as well, so a caller should compare it with true.
     */
    data class RemoveSharedSongResponse(
        val success: Boolean?,
        val message: String?
    )

    /** 公告响应 */
    data class AnnouncementResponse(
        val title: String?,
        val content: String?,
        val min_read_seconds: Int? = 5,
        val updated_at: String? = ""
    )

    /** 用户共享歌单歌曲数量响应 */
    data class SharedUserCount(
        val user_id: String,
        val count: Int,
        val max: Int
    )

    // === 服务器数据类 ===

    data class ServerFavorite(
        val id: String,
        val user_id: String,
        val song_id: String,
        val song_name: String,
        val song_artist: String?,
        val song_album: String?,
        val song_cover: String?,
        val song_lyric: String?,
        val song_url: String? = "",
        val song_source: String? = "",
        val song_sign: String? = "",
        val created_at: String
    ) {
        // The server row id and created_at are dropped. The Song's id is song_id, so the same
        // track keeps one identity across favorites and playlists.
        fun toSong(existingSong: Song? = null): Song {
            // An existing local song is returned as-is except for isFavorite, so server fields
            // such as URL or sign do not overwrite it. Only when no local song is given are the
            // server fields mapped, with nulls turned into empty strings. The unnamed arguments
            // (0L and the three trailing empty strings) bind by position, so reordering Song's
            // constructor parameters would silently shift them.
            return existingSong?.copy(isFavorite = true) ?: Song(
                id = song_id, name = song_name, artist = song_artist ?: "",
                album = song_album ?: "", cover = song_cover ?: "",
                url = song_url ?: "", 0L, lyric = song_lyric ?: "",
                isFavorite = true, sign = song_sign ?: "", source = song_source ?: "",
                "", "", ""
            )
        }
    }

    /**
     * description and cover may be null from the server. song_count is a count the server reports,
     * not derived from any song list here.
     */
    data class ServerPlaylist(
        val id: String,
        val user_id: String,
        val name: String,
        val description: String?,
        val cover: String?,
        val song_count: Int,
        val created_at: String,
        val updated_at: String
    ) {
        /**
         * Maps the server row one-to-one and only replaces a null description or cover with an
         * empty string.
         */
        fun toPlaylist(): Playlist {
            // The timestamps are passed through as strings without parsing.
            return Playlist(
                id = id, name = name, description = description ?: "",
                cover = cover ?: "", userId = user_id,
                songCount = song_count,
                createdAt = created_at, updatedAt = updated_at
            )
        }
    }

    /**
     * id is the playlist-entry row and playlist_id is the owning playlist. Neither one reaches the
     * Song built below.
     */
    data class ServerPlaylistSong(
        val id: String,
        val playlist_id: String,
        val song_id: String,
        val song_name: String,
        val song_artist: String?,
        val song_album: String?,
        val song_cover: String?,
        val song_lyric: String?,
        val song_url: String? = "",
        val song_source: String? = "",
        val song_sign: String? = "",
        val created_at: String
    ) {
        /**
         * isFavorite is always false here. Playlist entries carry no favorite state, so callers
         * must merge it from the favorites list.
         */
        fun toSong(): Song {
            // As in ServerFavorite.toSong, the 0L and the trailing three empty strings bind by
            // position, and the row's id, playlist_id and created_at are discarded.
            return Song(
                id = song_id, name = song_name, artist = song_artist ?: "",
                album = song_album ?: "", cover = song_cover ?: "",
                url = song_url ?: "", 0L, lyric = song_lyric ?: "",
                isFavorite = false, sign = song_sign ?: "", source = song_source ?: "",
                "", "", ""
            )
        }
    }

    /**
     * song_cover is a var, so it can be replaced after the row is received. toSong reads whatever
     * value it holds at call time.
     */
    data class SharedSong(
        val id: String,
        val user_id: String,
        val username: String,
        val song_id: String,
        val song_name: String,
        val song_artist: String?,
        val song_album: String?,
        var song_cover: String?,
        val song_lyric: String?,
        val song_url: String? = "",
        val song_source: String? = "",
        val song_sign: String? = "",
        val created_at: String
    ) {
        /**
         * The sharer's user_id and username are not carried into the Song, so any attribution has
         * to be read from the SharedSong itself.
         */
        fun toSong(): Song {
            // Unlike the other toSong methods, this call passes no trailing three empty strings.
            // Song's remaining parameters therefore take their declared defaults, which may differ
            // from "".
            return Song(
                id = song_id, name = song_name, artist = song_artist ?: "",
                album = song_album ?: "", cover = song_cover ?: "",
                url = song_url ?: "", 0L, lyric = song_lyric ?: "",
                isFavorite = false, sign = song_sign ?: "", source = song_source ?: ""
            )
        }
    }

    /** 头像上传请求 */
    data class AvatarUploadRequest(
        val user_id: String,
        val avatar: String
    )

    /** 头像上传响应 */
    data class AvatarUploadResponse(
        val success: Boolean?,
        val avatar: String?
    )

    /** 听歌统计上传请求 */
    data class ListeningStatsRequest(
        val user_id: String,
        val total_ms: Long
    )

    /**
     * success is the only field, and it is nullable, so a missing value has to be treated as a
     * failure or checked with == true.
     */
    data class ListeningStatsResponse(
        val success: Boolean?
    )

    /** 听歌统计响应 */
    data class ListeningStatsData(
        val user_id: String,
        val total_ms: Long,
        val updated_at: String?
    )
}
