/*
 * Wraps one Song for three separate operations: resolving it through the search client, fetching a
 * playable URL from a yinyueku endpoint, and deleting its downloaded copy. Only the URL fetch has
 * logic of its own.
 */
package app.ui

import com.evvolia.app.DownloadManager
import com.evvolia.app.api.SongSearchClient
import com.evvolia.app.api.HostConfig
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class SongRequestTask(private val song: Song) {

    suspend fun fetchFromApi(): Song? {
        return SongSearchClient.resolve(song)
    }

    suspend fun fetchYykUrl(): String? {
        // id 可能带 "{source}_" 前缀，请求前去掉
        val id = if (song.source.isNotEmpty() && song.id.startsWith("${song.source}_")) {
            // For example, source "kw" and id "kw_123" give "123".
            song.id.substring(song.source.length + 1)
        } else {
            song.id
        }
        // Without id, source or sign, it returns null and sends no request.
        if (id.isEmpty() || song.source.isEmpty() || song.sign.isEmpty()) return null

        return try {
            // Each parameter is URL-encoded, and the address goes through HostConfig.url first.
            val apiUrl = HostConfig.url("https://www.yinyueku.cn/api.php?types=url&id=${URLEncoder.encode(id, "UTF-8")}&source=${URLEncoder.encode(song.source, "UTF-8")}&sign=${URLEncoder.encode(song.sign, "UTF-8")}")
            val conn = URL(apiUrl).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            conn.setRequestProperty("User-Agent", "Mozilla/5.0")

            if (conn.responseCode == 200) {
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                conn.disconnect()
                val url = JSONObject(body).optString("url", "")
                // A url containing 错误 or 失败 is an error message, not a link; a missing url also
                // gives null.
                if (url.isNotEmpty() && !url.contains("错误") && !url.contains("失败")) url else null
            } else {
                conn.disconnect()
                null
            }
        } catch (e: Exception) {
            Logger.e("FavoritesFragment", "YYK直接获取URL失败", e)
            null
        }
    }

    suspend fun deleteDownloadedSong() {
        DownloadManager.getInstance().deleteDownloadedSong(song)
    }
}
