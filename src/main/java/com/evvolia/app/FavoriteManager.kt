/*
 * Keeps the user's favorite songs in an in-memory list that is mirrored as Gson JSON in
 * SharedPreferences. When a user is logged in, add and remove go through the server; otherwise
 * they change only the local list. The singleton must get init with a Context and an AuthApi
 * before any method that reads them, and init loads the stored list. Local edits take the
 * instance's lock, save the whole list and then notify listeners on the main thread. Server calls
 * are enqueued with callback objects that are handed this manager, and ensureCovers fills in song
 * details in the background from search results.
 */
package com.evvolia.app

import android.content.Context
import android.widget.Toast
import app.ui.FavoriteAddCallback
import app.ui.FavoriteChangeListener
import app.ui.FavoriteRefreshCallback
import app.ui.FavoriteRemoveCallback
import com.evvolia.app.api.AuthApi
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Favorite Manager
 * 管理用户收藏音乐功能
 */
class FavoriteManager private constructor() {

    companion object {
        @Volatile
        @JvmField
        var instance: FavoriteManager? = null
        private const val PREF_NAME = "evvolia_favorites"
        private const val KEY_FAVORITE_SONGS = "favorite_songs"

        @JvmStatic
        fun getInstance(): FavoriteManager {
            // Double-checked locking. After the first call, the unlocked read returns at once. The
            // second check inside the lock stops two threads that both saw null from building two
            // managers, and @Volatile makes the new object visible to other threads.
            return instance ?: synchronized(this) {
                instance ?: FavoriteManager().also { instance = it }
            }
        }

        /**
         * Delegates to getInstance, so both accessors return the same object.
         */
        fun instance(): FavoriteManager = getInstance()
    }

    /**
     * Both lateinit fields are set only by init. A method that reads them first throws
     * UninitializedPropertyAccessException; saveLocalFavorites catches and logs it, and
     * clearFavorites checks for it.
     */
    private lateinit var context: Context
    private lateinit var authApi: AuthApi
    /**
     * Newest first, because local adds insert at index 0. Load and clear replace the whole list
     * object instead of emptying it in place.
     */
    var cachedFavorites: MutableList<Song> = ArrayList()
    @JvmField
    val listeners: MutableList<FavoriteChangeListener> = ArrayList()

    /**
     * Calling init again reloads the list from storage, which replaces whatever is cached in
     * memory.
     */
    fun init(context: Context, authApi: AuthApi) {
        this.context = context
        this.authApi = authApi
        loadLocalFavorites()
    }

    fun addListener(listener: FavoriteChangeListener) {
        // The contains check keeps duplicates out, so each listener is called once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: FavoriteChangeListener) {
        listeners.remove(listener)
    }

    fun notifyListeners() {
        try {
            // This returns before any listener runs. The try covers only starting the coroutine;
            // an exception from a listener happens later, inside the launched block.
            CoroutineScope(Dispatchers.Main).launch {
                listeners.forEach { it.onFavoritesChanged() }
            }
        } catch (e: Exception) {
            Logger.e("FavoriteManager", "通知所有监听器时出错", e)
        }
    }

    fun getFavoriteSongs(): List<Song> {
        // Returns a copy, so callers can iterate without the lock, and later edits do not show up
        // in it.
        return synchronized(this) { cachedFavorites.toList() }
    }

    fun isFavorite(song: Song): Boolean {
        synchronized(this) {
            if (cachedFavorites.isEmpty()) return false
            for (favorite in cachedFavorites) {
                // A song matches on the same id, or on the same name and artist. For example, an
                // entry with id "b" named X by Y matches a song with id "a" named X by Y. The add,
                // remove and update methods use the same rule.
                if (favorite.id == song.id ||
                    (favorite.name == song.name && favorite.artist == song.artist)) {
                    return true
                }
            }
            return false
        }
    }

    fun addToLocalFavorites(song: Song) {
        synchronized(this) {
            var exists = false
            for (favorite in cachedFavorites) {
                if (favorite.id == song.id ||
                    (favorite.name == song.name && favorite.artist == song.artist)) {
                    exists = true
                    break
                }
            }

            // If a match exists, nothing is saved, notified or logged. return@synchronized leaves
            // only the lambda, and with it the method.
            if (!exists) {
                cachedFavorites.add(0, song)
            } else {
                // 歌曲已存在，不需要保存
                return@synchronized
            }

            saveLocalFavorites()
            notifyListeners()
            Logger.d("FavoriteManager", "Added to local favorites: ${song.name}")
        }
    }

    fun removeFromLocalFavorites(song: Song) {
        synchronized(this) {
            val iterator = cachedFavorites.iterator()
            var removed = false

            while (iterator.hasNext()) {
                val favorite = iterator.next()
                // Only the first match is removed, because of the break. Saving, notifying and the
                // cache delete below all run only when something was removed.
                if (favorite.id == song.id ||
                    (favorite.name == song.name && favorite.artist == song.artist)) {
                    iterator.remove()
                    removed = true
                    break
                }
            }

            if (removed) {
                saveLocalFavorites()
                notifyListeners()
                Logger.d("FavoriteManager", "Removed from local favorites: ${song.name}")

                // 删除歌曲缓存
                try {
                    // Deleting the downloaded copy happens while the lock is held. If it fails,
                    // the error is logged and the song stays removed.
                    val downloadManager = DownloadManager.getInstance()
                    if (downloadManager.isSongDownloaded(song)) {
                        downloadManager.deleteDownloadedSong(song)
                        Logger.d("FavoriteManager", "已删除歌曲缓存: ${song.name}")
                    }
                } catch (e: Exception) {
                    Logger.e("FavoriteManager", "删除歌曲缓存失败", e)
                }
            }
        }
    }

    /**
     * Replaces the first match in place, so the song keeps its position. Returns false, without
     * saving, when nothing matches.
     */
    fun updateSong(updatedSong: Song): Boolean {
        synchronized(this) {
            var index = -1

            // 查找歌曲位置
            for (i in cachedFavorites.indices) {
                val favorite = cachedFavorites[i]
                if (favorite.id == updatedSong.id ||
                    (favorite.name == updatedSong.name && favorite.artist == updatedSong.artist)) {
                    index = i
                    break
                }
            }

            // 更新歌曲
            if (index != -1) {
                cachedFavorites[index] = updatedSong
                saveLocalFavorites()
                notifyListeners()
                Logger.d("FavoriteManager", "更新歌曲信息: ${updatedSong.name}")
                return true
            }
            return false
        }
    }

    fun saveLocalFavorites() {
        try {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            // Serializes under the lock so a concurrent edit cannot change the list mid-write.
            // apply() then stores it asynchronously.
            val json = synchronized(this) {
                Gson().toJson(cachedFavorites)
            }
            prefs.edit().putString(KEY_FAVORITE_SONGS, json).apply()
        } catch (e: Exception) {
            Logger.e("FavoriteManager", "保存本地收藏失败", e)
        }
    }

    private fun loadLocalFavorites() {
        try {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            // A missing key reads as "[]" and becomes an empty list. The TypeToken carries the
            // generic Song element type to Gson.
            val json = prefs.getString(KEY_FAVORITE_SONGS, "[]")
            val type = object : TypeToken<MutableList<Song>>() {}.type
            // If Gson returns null, the list falls back to an empty one. A parse failure in the
            // catch below also resets the list to empty, rather than keeping the previous
            // contents.
            val loadedFavorites = Gson().fromJson<MutableList<Song>>(json, type) ?: ArrayList()
            synchronized(this) {
                cachedFavorites = loadedFavorites
            }
        } catch (e: Exception) {
            Logger.e("FavoriteManager", "加载本地收藏失败", e)
            synchronized(this) {
                cachedFavorites = ArrayList()
            }
        }
    }

    fun refreshFavoritesFromServer(forceOverwrite: Boolean = false) {
        val user = AuthManager.getInstance().getCurrentUser()
        // Nothing happens without a logged-in user. The size logged below is read without the
        // lock.
        if (user == null) return

        Logger.d("FavoriteManager", "从服务器刷新收藏列表 forceOverwrite=$forceOverwrite")
        Logger.d("FavoriteManager", "当前本地缓存数量: ${cachedFavorites.size}")

        val call = authApi.getFavorites(user.userId)
        call.enqueue(FavoriteRefreshCallback(forceOverwrite, this))
    }

    fun addToFavorites(song: Song, callback: ((Boolean) -> Unit)? = null) {
        val user = AuthManager.getInstance().getCurrentUser()
        // When logged out, the song is added locally and the callback gets true synchronously.
        // When logged in, the result arrives later through FavoriteAddCallback.
        if (user == null) {
            Logger.w("FavoriteManager", "未登录，使用本地存储")
            addToLocalFavorites(song)
            callback?.invoke(true)
            return
        }

        Logger.d("FavoriteManager", "添加收藏到服务器: ${song.name}, song_id: ${song.id}")

        val request = AuthApi.AddFavoriteRequest(
            user_id = user.userId,
            song_id = song.id,
            song_name = song.name,
            song_artist = song.artist,
            song_album = song.album,
            song_cover = song.cover,
            song_lyric = song.lyric,
            song_url = song.url,
            song_source = song.source,
            song_sign = song.sign
        )

        val call = authApi.addFavorite(request)
        call.enqueue(FavoriteAddCallback(this, song, callback))
    }

    fun removeFromFavorites(song: Song, callback: ((Boolean) -> Unit)? = null) {
        val user = AuthManager.getInstance().getCurrentUser()
        if (user == null) {
            Logger.w("FavoriteManager", "未登录，使用本地存储")
            removeFromLocalFavorites(song)
            callback?.invoke(true)
            return
        }

        Logger.d("FavoriteManager", "从服务器删除收藏: ${song.name}, song_id: ${song.id}")

        // The server request names the song only by user id and song id, while the local match
        // also accepts name and artist.
        val request = AuthApi.RemoveFavoriteRequest(user_id = user.userId, song_id = song.id)
        val call = authApi.removeFavorite(request)
        call.enqueue(FavoriteRemoveCallback(this, song, callback))
    }

    fun toggleFavorite(song: Song, callback: ((Boolean) -> Unit)? = null) {
        // The direction comes from the local match rule. A song with a new id but the same name
        // and artist counts as saved, so it goes to removal.
        val isCurrentlyFavorite = isFavorite(song)
        Logger.d("FavoriteManager", "开始切换收藏状态: ${song.name}, 当前状态: $isCurrentlyFavorite")

        // The callback receives the new state (false after removal, true after add) only when the
        // server call succeeded. A failure leaves the list as it was, gets a failure toast here and
        // no callback, so no caller announces a change that did not happen.
        if (isCurrentlyFavorite) {
            Logger.d("FavoriteManager", "执行取消收藏操作")
            removeFromFavorites(song) { success ->
                if (success) callback?.invoke(false) else showFailure("取消收藏失败，请稍后重试")
            }
        } else {
            Logger.d("FavoriteManager", "执行添加收藏操作")
            addToFavorites(song) { success ->
                if (success) callback?.invoke(true) else showFailure("添加收藏失败，请稍后重试")
            }
        }
    }

    private fun showFailure(message: String) {
        // Posted to the main thread, so it can be called from network callback threads. It needs
        // init to have set context.
        CoroutineScope(Dispatchers.Main).launch {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    fun clearFavorites() {
        try {
            synchronized(this) {
                // A new list object is assigned, so copies taken earlier keep their contents. The
                // stored key is removed only after init, but listeners are notified either way.
                cachedFavorites = ArrayList()
                if (::context.isInitialized) {
                    val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    prefs.edit().remove(KEY_FAVORITE_SONGS).apply()
                }
            }
            notifyListeners()
            Logger.d("FavoriteManager", "收藏缓存已清空")
        } catch (e: Exception) {
            Logger.e("FavoriteManager", "清空收藏缓存失败", e)
        }
    }

    fun ensureCovers() {
        // Runs on the IO dispatcher. The snapshot is copied under the lock so the network searches
        // run without holding it.
        CoroutineScope(Dispatchers.IO).launch {
            val favorites: List<Song> = synchronized(this@FavoriteManager) {
                ArrayList(cachedFavorites)
            }
            // An empty list ends the job with no save and no notification.
            if (favorites.isEmpty()) return@launch

            val updated = ArrayList<Song>()
            for (song in favorites) {
                try {
                    // A new search client is made for each song, and the search uses the song name
                    // only.
                    val result = runCatching { com.evvolia.app.api.SongSearchClient().searchSongs(song.name) }
                    var matched = false
                    if (result.isSuccess) {
                        val list = result.getOrNull() ?: emptyList()
                        for (s in list) {
                            // The first result with an equal name and artist wins. The copy keeps
                            // the song's id, name and artist and takes the other fields from the
                            // result.
                            if (s.name == song.name && s.artist == song.artist) {
                                updated.add(
                                    song.copy(
                                        cover = s.cover,
                                        url = s.url,
                                        lyric = s.lyric,
                                        source = s.source,
                                        album = s.album,
                                        sign = s.sign
                                    )
                                )
                                matched = true
                                break
                            }
                        }
                    }
                    // Songs with no exact match, a failed search or an exception stay unchanged in
                    // updated.
                    if (!matched) {
                        updated.add(song)
                    }
                } catch (e: Exception) {
                    updated.add(song)
                }
            }

            // Only songs still in the list take the snapshot's results, so adds and removes made
            // during the search stay.
            synchronized(this@FavoriteManager) {
                // Entries are merged by id only. If the snapshot was A,B and the list is now A,C,
                // then A takes its updated copy, C has no entry in updated and stays as it is, and
                // B is not put back.
                for (i in cachedFavorites.indices) updated.find { it.id == cachedFavorites[i].id }?.let { cachedFavorites[i] = it }
            }
            // The list is saved and listeners are notified even when no search changed any song.
            saveLocalFavorites()
            notifyListeners()
        }
    }
}
