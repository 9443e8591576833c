/*
 * Resolves a playable URL for one shared song by building a GET request from its source, sign and
 * id, then reading the url field from the JSON reply. Every failure yields null, whether it comes
 * from missing fields, a non-200 status, a rejected URL or an exception.
 */
package app.ui

import com.evvolia.app.api.AuthApi
import com.evvolia.app.api.HostConfig
import com.evvolia.app.util.Logger

/**
 * 直接获取共享歌曲的播放 URL（单首）
 */
class SharedSongUrlFetcher(
    private val song: AuthApi.SharedSong
) {
    /**
     * 直接获取播放 URL（单首）
     */
    suspend fun fetch(): String? {
        val source = song.song_source ?: ""
        val sign = song.song_sign ?: ""
        var songId = song.song_id

        // 如果 song_id 含 source 前缀，去掉前缀
        if (source.isNotEmpty() && songId.startsWith("${source}_")) {
            // For example, source kw with song_id kw_123 becomes 123, while an id without that
            // prefix is kept as it is.
            songId = songId.substring(source.length + 1)
        }

        // This check runs after stripping, so an id made only of the prefix and underscore, such
        // as kw_, also returns null.
        if (source.isEmpty() || sign.isEmpty() || songId.isEmpty()) {
            return null
        }

        return try {
            val urlEncodedId = java.net.URLEncoder.encode(songId, "UTF-8")
            val urlEncodedSource = java.net.URLEncoder.encode(source, "UTF-8")
            val urlEncodedSign = java.net.URLEncoder.encode(sign, "UTF-8")

            // The built address passes through HostConfig.url before the connection is opened.
            val urlStr = HostConfig.url("https://www.yinyueku.cn/api.php?types=url&id=$urlEncodedId&source=$urlEncodedSource&sign=$urlEncodedSign")
            val connection = (java.net.URL(urlStr).openConnection() as java.net.HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 10000
                readTimeout = 10000
                setRequestProperty("User-Agent", "Mozilla/5.0")
            }

            if (connection.responseCode != java.net.HttpURLConnection.HTTP_OK) {
                connection.disconnect()
                return null
            }

            val response = connection.inputStream.bufferedReader().use { it.readText() }
            connection.disconnect()

            val json = org.json.JSONObject(response)
            val playUrl = json.optString("url", "")

            // An empty url field, or a value that contains either of the two error-marker words,
            // is rejected.
            if (playUrl.isNotEmpty() && !playUrl.contains("错误") && !playUrl.contains("失败")) {
                playUrl
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.e("SharedPlaylistFragment", "直取共享歌曲URL失败", e)
            null
        }
    }
}
