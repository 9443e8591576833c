/*
 * Applies a server favorites list to FavoriteManager's cache after a refresh request. A successful
 * non-null body is mapped into songs, reusing the cached song with the same id when there is one.
 * The result then replaces the whole cache, which is saved and announced to listeners, and cover
 * fetching follows. Songs that exist only locally are dropped, and the server's order is kept.
 * Error responses and network failures are only logged and leave the cache unchanged.
 */
package app.ui

import com.evvolia.app.FavoriteManager
import com.evvolia.app.api.AuthApi
import com.evvolia.app.util.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 收藏刷新回调
 * 处理服务器返回的收藏列表刷新响应
 */
class FavoriteRefreshCallback(
    private val keepLocal: Boolean,
    private val manager: FavoriteManager
) : Callback<List<AuthApi.ServerFavorite>> {
    override fun onResponse(
        call: Call<List<AuthApi.ServerFavorite>>,
        response: Response<List<AuthApi.ServerFavorite>>
    ) {
        Logger.d("FavoriteManager", "刷新收藏响应 - code: ${response.code()}, isSuccessful: ${response.isSuccessful}")

        try {
            if (response.isSuccessful && response.body() != null) {
                val serverFavorites = response.body()!!
                Logger.d("FavoriteManager", "服务器返回收藏数量: ${serverFavorites.size}")

                // 检查是否保留本地数据（服务器返回空列表但本地有收藏时）
                val localCount = synchronized(this) { manager.cachedFavorites.size }
                // This guards against wiping local data. With keepLocal false, an empty server
                // list and 5 cached songs, the method returns and the 5 songs stay; with keepLocal
                // true, the same response empties the cache.
                if (!keepLocal && serverFavorites.isEmpty() && localCount > 0) {
                    Logger.w("FavoriteManager", "服务器返回空列表但本地有 $localCount 条收藏，保留本地数据（可能服务器临时故障）")
                    return
                }

                val songs = serverFavorites.map { serverFavorite ->
                    val existingSong = synchronized(FavoriteManager::class.java) {
                        manager.cachedFavorites.find { it.id == serverFavorite.song_id }
                    }

                    val song = if (existingSong != null) {
                        // A non-empty server value overrides the cached one; otherwise the cached
                        // value stays, so an empty song_cover keeps the cached cover. Id, name and
                        // the other fields come from the cached song, and isFavorite is forced to
                        // true.
                        existingSong.copy(
                            album = if (!serverFavorite.song_album.isNullOrEmpty()) serverFavorite.song_album else existingSong.album,
                            cover = if (!serverFavorite.song_cover.isNullOrEmpty()) serverFavorite.song_cover else existingSong.cover,
                            url = if (!serverFavorite.song_url.isNullOrEmpty()) serverFavorite.song_url else existingSong.url,
                            isFavorite = true,
                            sign = if (!serverFavorite.song_sign.isNullOrEmpty()) serverFavorite.song_sign else existingSong.sign,
                            source = if (!serverFavorite.song_source.isNullOrEmpty()) serverFavorite.song_source else existingSong.source
                        )
                    } else {
                        // 本地没有，从服务器数据创建
                        serverFavorite.toSong(existingSong)
                    }

                    Logger.d("FavoriteManager", "处理歌曲: ${song.name}, ID: ${song.id}, URL: ${song.url}")
                    song
                }

                // The cache is replaced before saving and notifying, so both work from the new
                // list.
                synchronized(this) {
                    manager.cachedFavorites = songs.toMutableList()
                }
                manager.saveLocalFavorites()
                manager.notifyListeners()
                manager.ensureCovers()

                Logger.d("FavoriteManager", "从服务器刷新成功，共 ${manager.cachedFavorites.size} 首")
            } else {
                // Reading the error body can throw; any such exception is caught by the handler
                // below and logged.
                val errorMsg = response.errorBody()?.string()
                Logger.e("FavoriteManager", "从服务器刷新失败: ${response.code()}, 错误体: $errorMsg")
            }
        } catch (e: Exception) {
            Logger.e("FavoriteManager", "处理刷新收藏响应时出错", e)
        }
    }

    override fun onFailure(call: Call<List<AuthApi.ServerFavorite>>, t: Throwable) {
        Logger.e("FavoriteManager", "从服务器刷新网络错误", t)
    }
}
