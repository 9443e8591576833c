/*
 * Keeps one shared in-memory list of playlists, mirrors it to SharedPreferences as JSON, and syncs
 * it with the server through AuthApi. Playlists whose id starts with local_ are handled without
 * the network. Other operations call AuthApi asynchronously and update the cached list only after
 * a successful response. Apart from the load during init, every write to playlists happens under
 * synchronized(this) and is followed by saveLocalPlaylists and notifyListeners, which give each
 * listener a copy on the main dispatcher. init must run before any method that touches context or
 * authApi.
 */
package app.ui

import android.content.Context
import com.evvolia.app.AuthManager
import com.evvolia.app.LocalPlaylistsTypeToken
import com.evvolia.app.MainActivity
import com.evvolia.app.api.AuthApi
import com.evvolia.app.model.Playlist
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every method below treats a null user as signed out.
 */
private val AuthManager.currentUser get() = getCurrentUser()

class PlaylistManager {

    // The SupervisorJob keeps one failed child from cancelling the scope. Dispatchers.Main means
    // listener callbacks and the startup refresh run on the main thread.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    // notifyListeners copies this list under the manager's lock before calling anyone, so a
    // listener can be added or removed during a notification without disturbing the loop.
    val listeners = mutableListOf<PlaylistChangeListener>()
    // Every method in this class that reads or replaces this list does so inside
    // synchronized(this). refreshPlaylists and loadLocalPlaylists assign a new list object rather
    // than editing the old one.
    @JvmField
    var playlists: MutableList<Playlist> = mutableListOf()

    // Both are lateinit, so calling a method that uses them before init throws
    // UninitializedPropertyAccessException, unless that method catches it as saveLocalPlaylists
    // and loadLocalPlaylists do.
    lateinit var context: MainActivity
    lateinit var authApi: AuthApi

    /**
     * Sets context and authApi and loads the playlists saved by saveLocalPlaylists.
     */
    fun init(context: MainActivity, authApi: AuthApi) {
        // context must be assigned before loadLocalPlaylists, because that method reads
        // SharedPreferences through it.
        this.context = context
        this.authApi = authApi
        loadLocalPlaylists()
    }

    companion object {
        @Volatile
        private var instance: PlaylistManager? = null

        @JvmStatic
        fun getInstance(): PlaylistManager =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two managers.
                instance ?: PlaylistManager().also { instance = it }
            }

        fun instance(): PlaylistManager = getInstance()
    }

    /**
     * 创建歌单
     */
    fun createPlaylist(name: String, description: String, callback: (Boolean, Playlist?) -> Unit) {
        // When signed out, the playlist is created only on the device: it gets a local_ id built
        // from the current time in milliseconds, and the callback reports success at once.
        val currentUser = AuthManager.getInstance().currentUser
        if (currentUser == null) {
            Logger.w("PlaylistManager", "未登录，使用本地存储创建歌单")
            val localPlaylist = Playlist(
                id = "local_${System.currentTimeMillis()}",
                name = name,
                description = description,
                userId = "local_user",
                songs = emptyList(),
                songCount = 0
            )
            upsertPlaylist(localPlaylist)
            callback(true, localPlaylist)
            return
        }

        Logger.d("PlaylistManager", "创建歌单: $name")

        val request = AuthApi.CreatePlaylistRequest(
            user_id = currentUser.userId,
            name = name,
            description = description
        )

        // Nothing is cached until the server answers. A new playlist therefore shows up for
        // listeners only from onResponse, through upsertPlaylist.
        authApi.createPlaylist(request).enqueue(object : Callback<AuthApi.CreatePlaylistResponse?> {
            override fun onResponse(
                call: Call<AuthApi.CreatePlaylistResponse?>,
                response: Response<AuthApi.CreatePlaylistResponse?>
            ) {
                if (response.isSuccessful) {
                    val body = response.body()
                    Logger.d("PlaylistManager", "创建歌单返回: ${Gson().toJson(body)}")
                    // A successful HTTP response still counts as a failure unless success is true
                    // and id is present.
                    if (body?.success == true && body.id != null) {
                        Logger.i("PlaylistManager", "创建歌单成功, 获取到ID: ${body.id}")
                        // The server's id replaces any local naming, so this playlist later goes
                        // through the network paths rather than the local_ ones.
                        val newPlaylist = Playlist(
                            id = body.id,
                            name = name,
                            description = description,
                            cover = "",
                            userId = currentUser.userId,
                            songs = emptyList(),
                            songCount = 0
                        )
                        upsertPlaylist(newPlaylist)
                        callback(true, newPlaylist)
                    } else {
                        Logger.w("PlaylistManager", "创建歌单失败: ${body?.message}")
                        callback(false, null)
                    }
                } else {
                    Logger.w("PlaylistManager", "创建歌单请求失败: ${response.code()} ${response.message()}")
                    callback(false, null)
                }
            }

            override fun onFailure(call: Call<AuthApi.CreatePlaylistResponse?>, t: Throwable) {
                Logger.e("PlaylistManager", "创建歌单请求异常: ${t.message}", t)
                callback(false, null)
            }
        })
    }

    /**
     * 添加歌曲到歌单
     */
    fun addSongToPlaylist(playlistId: String, song: Song, callback: (Boolean) -> Unit) {
        val currentUser = AuthManager.getInstance().currentUser
        // A local_ playlist never reaches the server even when a user is signed in. The callback
        // reports true even if no cached playlist has this id, in which case
        // modifyLocalPlaylistSongs changes nothing.
        if (currentUser == null || playlistId.startsWith("local_")) {
            Logger.w("PlaylistManager", "未登录或本地歌单，使用本地存储添加歌曲")
            modifyLocalPlaylistSongs(playlistId, song, true)
            callback(true)
            return
        }

        Logger.d("PlaylistManager", "添加歌曲到歌单: ${song.name} -> $playlistId")

        // The request carries the song's full metadata, not only its id.
        val request = AuthApi.AddSongToPlaylistRequest(
            user_id = currentUser.userId,
            playlist_id = playlistId,
            song_id = song.id,
            song_name = song.name,
            song_artist = song.artist,
            song_album = song.album,
            song_cover = song.cover,
            song_lyric = song.lyric
        )

        authApi.addSongToPlaylist(request).enqueue(object : Callback<AuthApi.AddSongToPlaylistResponse?> {
            override fun onResponse(
                call: Call<AuthApi.AddSongToPlaylistResponse?>,
                response: Response<AuthApi.AddSongToPlaylistResponse?>
            ) {
                if (response.isSuccessful) {
                    val body = response.body()
                    // On success the cached playlist gets the song too, so its count and cover
                    // follow without a refresh.
                    if (body?.success == true) {
                        Logger.i("PlaylistManager", "添加歌曲成功")
                        modifyLocalPlaylistSongs(playlistId, song, true)
                        callback(true)
                    } else {
                        Logger.w("PlaylistManager", "添加歌曲失败: ${body?.message}")
                        callback(false)
                    }
                } else {
                    Logger.w("PlaylistManager", "添加歌曲请求失败: ${response.code()} ${response.message()}")
                    callback(false)
                }
            }

            override fun onFailure(call: Call<AuthApi.AddSongToPlaylistResponse?>, t: Throwable) {
                Logger.e("PlaylistManager", "添加歌曲请求异常: ${t.message}", t)
                callback(false)
            }
        })
    }

    /**
     * 获取歌单歌曲
     */
    fun getPlaylistSongs(playlistId: String, callback: (List<Song>) -> Unit) {
        val currentUser = AuthManager.getInstance().currentUser
        // The local check comes before the sign-in check, so local playlists stay readable while
        // signed out.
        if (playlistId.startsWith("local_")) {
            Logger.w("PlaylistManager", "本地歌单，从本地存储获取歌曲")
            callback(getCachedSongs(playlistId))
            return
        }

        // A signed-out caller asking for a server playlist gets an empty list rather than the
        // cached songs.
        if (currentUser == null) {
            Logger.w("PlaylistManager", "未登录，无法获取歌单歌曲")
            callback(emptyList())
            return
        }

        Logger.d("PlaylistManager", "获取歌单歌曲: $playlistId")

        authApi.getPlaylistSongs(currentUser.userId, playlistId).enqueue(object : Callback<List<AuthApi.ServerPlaylistSong>?> {
            override fun onResponse(
                call: Call<List<AuthApi.ServerPlaylistSong>?>,
                response: Response<List<AuthApi.ServerPlaylistSong>?>
            ) {
                if (response.isSuccessful) {
                    val body = response.body()
                    Logger.d("PlaylistManager", "获取歌单歌曲返回: ${Gson().toJson(body)}")
                    if (body != null) {
                        // The fetched songs replace the cached ones through
                        // replaceLocalPlaylistSongs, but only if the playlist is already in the
                        // cache; the callback gets them either way.
                        val songs = body.map { it.toSong() }
                        Logger.i("PlaylistManager", "获取歌单歌曲成功, 共${songs.size}首")
                        replaceLocalPlaylistSongs(playlistId, songs)
                        callback(songs)
                    } else {
                        callback(emptyList())
                    }
                } else {
                    // Any HTTP error, a null body or a network failure all reach the callback as
                    // an empty list, so callers cannot tell them apart from a playlist with no
                    // songs.
                    Logger.w("PlaylistManager", "获取歌单歌曲请求失败: ${response.code()}")
                    callback(emptyList())
                }
            }

            override fun onFailure(call: Call<List<AuthApi.ServerPlaylistSong>?>, t: Throwable) {
                Logger.e("PlaylistManager", "获取歌单歌曲请求异常: ${t.message}", t)
                callback(emptyList())
            }
        })
    }

    /**
     * 获取缓存的歌单歌曲
     */
    fun getCachedSongs(playlistId: String): List<Song> {
        synchronized(this) {
            // Playlists loaded by refreshPlaylists carry no songs until getPlaylistSongs has
            // fetched them, so this returns empty for them before that.
            return playlists.find { it.id == playlistId }?.songs ?: emptyList()
        }
    }

    /**
     * 刷新歌单列表（从服务器获取最新数据）
     */
    fun refreshPlaylists() {
        // When signed out this returns without a request and without notifying listeners.
        val currentUser = AuthManager.getInstance().currentUser ?: return

        Logger.d("PlaylistManager", "从服务器刷新歌单列表")

        authApi.getPlaylists(currentUser.userId).enqueue(object : Callback<List<AuthApi.ServerPlaylist>?> {
            override fun onResponse(
                call: Call<List<AuthApi.ServerPlaylist>?>,
                response: Response<List<AuthApi.ServerPlaylist>?>
            ) {
                if (response.isSuccessful) {
                    val body = response.body()
                    // On a missing body or HTTP failure, the cache and listeners are left
                    // untouched.
                    if (body != null) {
                        // songCount comes from the server while songs stays empty, so songCount
                        // can be above songs.size until getPlaylistSongs fills the songs.
                        val serverPlaylists = body.map { dto ->
                            Playlist(
                                id = dto.id,
                                name = dto.name,
                                description = dto.description ?: "",
                                cover = dto.cover ?: "",
                                userId = dto.user_id,
                                songs = emptyList<Song>(),
                                songCount = dto.song_count
                            )
                        }
                        // For example, a cache of [local_x, serverA, serverB] plus a server reply
                        // of [serverB, serverC] gives [local_x, serverB, serverC]. serverA is
                        // dropped, and serverB loses any songs fetched before.
                        synchronized(this@PlaylistManager) {
                            // The server's list replaces the cached one, but local_ playlists, which
                            // the server does not hold, stay with their songs.
                            playlists = (playlists.filter { it.id.startsWith("local_") } + serverPlaylists).toMutableList()
                        }
                        // Saving and notifying happen after the lock is released; both take the
                        // lock again themselves.
                        saveLocalPlaylists()
                        notifyListeners()
                        Logger.i("PlaylistManager", "刷新歌单列表成功, 共${serverPlaylists.size}个歌单")
                    }
                }
            }

            override fun onFailure(call: Call<List<AuthApi.ServerPlaylist>?>, t: Throwable) {
                Logger.e("PlaylistManager", "刷新歌单列表请求异常: ${t.message}", t)
            }
        })
    }

    /**
     * 通知所有监听器
     */
    fun notifyListeners() {
        // The try covers only starting the coroutine. The listeners run later on the main
        // dispatcher, outside this block.
        try {
            scope.launch {
                // The playlists and the listeners are snapshotted together under one lock. The
                // lock is then released before any listener runs, so a listener may call back into
                // the manager.
                val (playlistCopy, currentListeners) = synchronized(this@PlaylistManager) {
                    ArrayList<Playlist>(playlists) to ArrayList<PlaylistChangeListener>(listeners)
                }
                for (listener in currentListeners) {
                    listener.onPlaylistsChanged(playlistCopy)
                }
            }
        } catch (e: Exception) {
            Logger.e("PlaylistManager", "通知所有监听器时出错", e)
        }
    }

    /**
     * 移除歌单
     */
    fun removePlaylist(playlistId: String) {
        // Only the first entry with a matching id is removed, and nothing is sent to the server.
        // An unknown id does nothing and notifies no one.
        synchronized(this) {
            val iterator = playlists.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().id == playlistId) {
                    iterator.remove()
                    saveLocalPlaylists()
                    notifyListeners()
                    break
                }
            }
        }
    }

    /**
     * 插入歌单（已存在相同 ID 时不处理）
     */
    fun upsertPlaylist(playlist: Playlist) {
        synchronized(this) {
            // New playlists go to the front, so the newest comes first. An id already present
            // leaves the list unchanged, and nothing is saved or notified.
            if (playlists.none { it.id == playlist.id }) {
                playlists.add(0, playlist)
                saveLocalPlaylists()
                notifyListeners()
            }
        }
    }

    /**
     * 保存本地歌单
     */
    fun saveLocalPlaylists() {
        // A failure here, including a context not yet set by init, is only logged, so the
        // in-memory list and the stored copy can differ.
        try {
            // apply() writes to disk asynchronously.
            val prefs = context.getSharedPreferences("evvolia_playlists", Context.MODE_PRIVATE)
            val json: String
            // The list is serialized under the lock so no other thread can change it
            // mid-serialization; the write happens after the lock is released.
            synchronized(this) {
                json = Gson().toJson(playlists)
            }
            prefs.edit().putString("playlists", json).apply()
        } catch (e: Exception) {
            Logger.e("PlaylistManager", "保存本地歌单失败", e)
        }
    }

    /**
     * 修改本地歌单歌曲
     */
    fun modifyLocalPlaylistSongs(playlistId: String, song: Song, add: Boolean) {
        synchronized(this) {
            // The Playlist is replaced through copy rather than changed in place, so earlier
            // snapshots given to listeners keep their old songs.
            val index = playlists.indexOfFirst { it.id == playlistId }
            if (index != -1) {
                val current = playlists[index]
                val songs = current.songs.toMutableList()
                if (add) {
                    // With songs [a, b], adding c gives [c, a, b] and songCount 3. Adding a again
                    // leaves the list as it is but still saves and notifies. Removing deletes
                    // every song with that id.
                    if (songs.none { it.id == song.id }) songs.add(0, song)
                } else {
                    songs.removeAll { it.id == song.id }
                }
                playlists[index] = current.copy(songs = songs, songCount = songs.size)
                saveLocalPlaylists()
                notifyListeners()
            }
        }
    }

    /**
     * 用服务器返回的歌曲替换本地歌单的歌曲，歌曲数随之更新
     */
    private fun replaceLocalPlaylistSongs(playlistId: String, songs: List<Song>) {
        synchronized(this) {
            val index = playlists.indexOfFirst { it.id == playlistId }
            // Returning here exits the lock without saving or notifying, so a playlist that is not
            // cached is never created by this method.
            if (index == -1) return
            playlists[index] = playlists[index].copy(songs = songs, songCount = songs.size)
        }
        // These run after the lock is released, unlike in modifyLocalPlaylistSongs, which calls
        // them while still holding it.
        saveLocalPlaylists()
        notifyListeners()
    }

    /**
     * 读取 saveLocalPlaylists 保存的歌单
     */
    private fun loadLocalPlaylists() {
        try {
            // With nothing saved, or with a JSON value that parses to null, the current list is
            // kept and listeners are not notified.
            val json = context.getSharedPreferences("evvolia_playlists", Context.MODE_PRIVATE).getString("playlists", null) ?: return
            // A parse error is caught below and logged, which also leaves the current list in
            // place.
            val saved: List<Playlist> = Gson().fromJson(json, LocalPlaylistsTypeToken().type) ?: return
            synchronized(this) {
                playlists = saved.toMutableList()
            }
            notifyListeners()
        } catch (e: Exception) {
            Logger.e("PlaylistManager", "加载本地歌单失败", e)
        }
    }

    /**
     * 歌单列表的副本
     */
    fun getPlaylists(): List<Playlist> = synchronized(this) { playlists.toList() }

    /**
     * 提交修改后的歌单：新加入的歌曲逐首加入歌单（服务器与本地）
     */
    fun confirmPlaylist(playlist: Playlist) {
        // Only additions are sent, compared by id against the cached songs. For example, with a
        // cache of [a, b] and playlist.songs of [b, c, d], c and d are each passed to
        // addSongToPlaylist, and their results are ignored.
        val known = getCachedSongs(playlist.id)
        playlist.songs.filter { song -> known.none { it.id == song.id } }
            .forEach { addSongToPlaylist(playlist.id, it) {} }
    }

    /**
     * 获取歌单歌曲，回调 (歌曲, 错误信息)
     */
    fun fetchPlaylistSongs(playlistId: String, callback: (List<Song>?, String?) -> Unit) {
        // The error argument is always null here; a failure reaches the callback as an empty song
        // list.
        getPlaylistSongs(playlistId) { songs -> callback(songs, null) }
    }

    /**
     * 启动时逐个获取所有歌单的歌曲（每秒一个）
     */
    fun updateAllPlaylistsSongsOnStart() {
        // This runs on the manager's main-dispatcher scope, so it is tied to that scope's lifetime
        // rather than the caller's.
        scope.launch { refreshAllPlaylistSongs(this@PlaylistManager) }
    }

    /**
     * 获取共享歌单
     */
    fun getSharedPlaylistSongs(callback: SongListCallback) {
        authApi.getSharedPlaylistSongs().enqueue(PlaylistCallback(callback))
    }

    /**
     * 查询当前用户已推荐的歌曲数与上限，未登录时回调默认值（0, 4）
     */
    fun getSharedSongUserCount(callback: (Int, Int) -> Unit) {
        // When signed out, callback(0, 4) runs synchronously and no request is made. The return
        // value is that callback's Unit.
        val currentUser = AuthManager.getInstance().currentUser ?: return callback(0, 4)
        authApi.getSharedSongUserCount(currentUser.userId).enqueue(SharedUserCountCallback(callback))
    }
}
