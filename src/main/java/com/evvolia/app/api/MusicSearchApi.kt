/*
 * Searches a remote music API by keyword and turns each hit into a playable Song with a cover and
 * lyrics. searchMusic sends one search request on the IO dispatcher and parses the result array
 * into SearchResult records. getPlaybackInfo then walks those records in order, fetching a play
 * URL, then a cover, then a lyric for each. Songs without a usable play URL are dropped, while a
 * failed cover or lyric request leaves the song as it was. Each finished song goes to
 * onSearchResultFound on the main dispatcher, and the full list or an error message goes to
 * onSuccess or onError afterwards.
 */
package com.evvolia.app.api

import com.evvolia.app.model.Song
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import org.json.JSONArray
import org.json.JSONObject

/**
 * Has no fields; each request builds its own connection from API_URL, so no state carries over
 * between calls.
 */
class MusicSearchApi {

    /**
     * onSearchResultFound is invoked on Dispatchers.Main once per finished song, while onSuccess
     * and onError are invoked from searchMusic's IO context, so an implementation that touches
     * views must switch threads itself for those two.
     */
    interface SearchListener {
        fun onSuccess(songs: List<Song>)
        fun onError(error: String)
        fun onSearchResultFound(song: Song) // 当找到搜索结果时立即调用
    }

    /**
     * One entry of the search response, holding the ids that the later url, pic and lyric requests
     * send back to the server. rawId is never passed by parseSearchResults, so there it always
     * equals id. Missing text fields fall back to placeholder strings and missing ids to empty
     * strings, and an empty picId or lyricId makes the matching later step skip itself.
     */
    data class SearchResult(
        val id: String,
        val rawId: String = id, // 不带 "<source>_" 前缀的ID
        val name: String,
        val artist: String,
        val album: String,
        val pic: String,
        val picId: String,      // 用于获取专辑封面
        val urlId: String,      // 用于获取播放URL
        val lyricId: String,    // 用于获取歌词
        val source: String,
        val sign: String,
        val time: Long
    )

    companion object {
        /**
         * A getter rather than a stored value, so HostConfig.url is called again each time a
         * request URL is built.
         */
        private val API_URL get() = HostConfig.url("https://www.yinyueku.cn/api.php")

        /** SearchHostnameVerifier 的主体：交给系统默认的主机名校验 */
        fun verifyHostname(host: String?, session: SSLSession?): Boolean =
            HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)
    }

    /**
     * Runs entirely on Dispatchers.IO. Any exception thrown inside, including one from a listener
     * callback, ends in onError with the exception message.
     */
    suspend fun searchMusic(keyword: String, listener: SearchListener, count: Int = 3) = withContext(Dispatchers.IO) {
        try {
            // 第一步：搜索歌曲，获取基本信息 - types=search
            val encodedKeyword = URLEncoder.encode(keyword, "UTF-8")
            // count (3 by default) with pages=1 limits a search to at most that many songs, each
            // costing up to three further requests.
            val searchUrlString = "$API_URL?types=search&count=$count&source=netease&pages=1&name=$encodedKeyword"
            val url = URL(searchUrlString)
            android.util.Log.d("MusicSearchApi", "搜索请求URL: $url")

            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Both limits are 10 s, so a stalled search fails after about 10 s trying to connect
            // or 10 s waiting on a read.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.setRequestProperty("User-Agent", "Mozilla/5.0")

            try {
                // Reading responseCode sends the request; only 200 counts as success, so a
                // redirect or 204 falls to the server-error branch.
                val responseCode = connection.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    var response = connection.inputStream.bufferedReader().use { it.readText() }
                    android.util.Log.d("MusicSearchApi", "搜索原始响应: $response")

                    // A body that starts with neither a brace nor a bracket after trimming is
                    // treated as JSONP, e.g. cb([{"id":"1"}]) becomes [{"id":"1"}].
                    if (!response.trim().startsWith("{") && !response.trim().startsWith("[")) {
                        response = extractJsonFromJsonp(response)
                    }

                    // A non-array body or a parse failure yields an empty or partial list rather
                    // than an exception.
                    val searchResults = parseSearchResults(response)

                    // An empty list covers both a search with no hits and an unparseable body, so
                    // both report the same not-found message.
                    if (searchResults.isNotEmpty()) {
                        // 第二步：为每首歌曲获取播放链接和封面
                        val songs = getPlaybackInfo(searchResults, listener)
                        // songs may be empty when every hit lacked a play URL; onSuccess still
                        // fires, with an empty list.
                        listener.onSuccess(songs)
                    } else {
                        listener.onError("未找到相关歌曲")
                    }
                } else {
                    listener.onError("服务器错误: $responseCode")
                }
            } finally {
                // Runs whether the search succeeds or throws, but only after getPlaybackInfo has
                // finished all of its per-song requests.
                connection.disconnect()
            }
        } catch (e: Exception) {
            android.util.Log.e("MusicSearchApi", "搜索异常", e)
            e.printStackTrace()
            // e.message may be null, which puts the text "null" into the error string.
            listener.onError("网络错误: ${e.message}")
        }
    }

    /**
     * Cuts between the first '(' and the last ')', so parentheses inside the payload survive;
     * without such a pair the trimmed text is returned unchanged and the caller's JSON parser
     * decides.
     */
    private fun extractJsonFromJsonp(jsonp: String): String {
        val trimmed = jsonp.trim()
        val firstBracket = trimmed.indexOf('(')
        val lastBracket = trimmed.lastIndexOf(')')
        return if (firstBracket != -1 && lastBracket != -1 && lastBracket > firstBracket) {
            trimmed.substring(firstBracket + 1, lastBracket)
        } else {
            trimmed
        }
    }

    /**
     * Expects a top-level JSON array. Because the catch wraps the whole loop, entries added before
     * a failing element stay in the list.
     */
    private fun parseSearchResults(json: String): List<SearchResult> {
        val results = mutableListOf<SearchResult>()
        try {
            val jsonArray = JSONArray(json)
            android.util.Log.d("MusicSearchApi", "找到 ${jsonArray.length()} 首歌曲")

            for (i in 0 until jsonArray.length()) {
                val song = jsonArray.getJSONObject(i)
                android.util.Log.d("MusicSearchApi", "歌曲对象 $i: $song")

                // artist may be an array, of which only the first name is kept; otherwise the
                // field is read as a string with a placeholder default.
                val artistArray = song.optJSONArray("artist")
                val artist = if (artistArray != null && artistArray.length() > 0) {
                    artistArray.optString(0, "未知艺术家")
                } else {
                    song.optString("artist", "未知艺术家")
                }

                // time defaults to 0 and later becomes Song.duration; source defaults to the same
                // fixed source the search query sends.
                results.add(SearchResult(
                    id = song.optString("id", ""),
                    name = song.optString("name", "未知歌曲"),
                    artist = artist,
                    album = song.optString("album", "未知专辑"),
                    pic = song.optString("pic", ""),
                    picId = song.optString("pic_id", ""),
                    urlId = song.optString("url_id", ""),
                    lyricId = song.optString("lyric_id", ""),
                    source = song.optString("source", "netease"),
                    sign = song.optString("sign", ""),
                    time = song.optLong("time", 0L)
                ))
            }
        } catch (e: Exception) {
            android.util.Log.e("MusicSearchApi", "解析错误", e)
            e.printStackTrace()
        }
        // Never null; an empty list is how failure reaches the caller.
        return results
    }

    // 为每首歌曲单独触发回调
    private suspend fun getPlaybackInfo(searchResults: List<SearchResult>, listener: SearchListener): List<Song> {
        val songs = mutableListOf<Song>()

        // Songs are processed one after another, each needing up to three requests, so with the
        // default count of 3 a search can make up to ten requests in all.
        for (result in searchResults) {
            // 获取播放URL - types=url
            val playbackSong = getPlaybackInfoForSong(result)
            // A hit without a usable play URL is skipped entirely: no cover or lyric request and
            // no callback.
            if (playbackSong != null) {
                // 获取专辑封面 - types=pic
                val songWithPic = getPicForSong(playbackSong, result)
                // 获取歌词 - types=lyric
                val finalSong = getLyricForSong(songWithPic, result)
                songs.add(finalSong)

                // 在主线程中回调
                withContext(Dispatchers.Main) {
                    // Each callback waits for the main dispatcher before the next song starts, so
                    // onSearchResultFound calls arrive in search order.
                    listener.onSearchResultFound(finalSong)
                }
            }
        }

        return songs
    }

    // 获取专辑封面
    private fun getPicForSong(song: Song, result: SearchResult): Song {
        // Skipping leaves cover as the empty string set by getPlaybackInfoForSong.
        if (result.picId.isEmpty()) {
            android.util.Log.d("MusicSearchApi", "没有picId，跳过获取封面")
            return song
        }

        try {
            val encodedPicId = URLEncoder.encode(result.picId, "UTF-8")
            val encodedSource = URLEncoder.encode(result.source, "UTF-8")
            val encodedSong = URLEncoder.encode(result.id, "UTF-8")
            val encodedSign = URLEncoder.encode(result.sign, "UTF-8")
            // The server gets picId as id and the full search id as song, together with source and
            // sign from the search result.
            val picUrl = "$API_URL?types=pic&id=$encodedPicId&source=$encodedSource&song=$encodedSong&sign=$encodedSign"
            val url = URL(picUrl)

            android.util.Log.d("MusicSearchApi", "获取封面请求: $url")

            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.setRequestProperty("User-Agent", "Mozilla/5.0")

            val responseCode = connection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                var response = connection.inputStream.bufferedReader().use { it.readText() }
                android.util.Log.d("MusicSearchApi", "封面响应: $response")

                if (!response.trim().startsWith("{") && !response.trim().startsWith("[")) {
                    response = extractJsonFromJsonp(response)
                }

                // Expects an object with a url field. A missing or empty url keeps the song
                // unchanged, and any parse or network exception is logged and also returns the
                // song unchanged.
                val jsonObject = JSONObject(response)
                val coverUrl = jsonObject.optString("url", "")

                android.util.Log.d("MusicSearchApi", "获取到封面URL: $coverUrl")

                return if (coverUrl.isNotEmpty()) {
                    song.copy(cover = coverUrl)
                } else {
                    song
                }
            } else {
                android.util.Log.e("MusicSearchApi", "获取封面HTTP错误: $responseCode")
                connection.disconnect()
            }
        } catch (e: Exception) {
            android.util.Log.e("MusicSearchApi", "获取封面失败: ${song.name}", e)
        }

        return song
    }

    // 获取歌词
    private fun getLyricForSong(song: Song, result: SearchResult): Song {
        // Skipping leaves lyric as the empty string set by getPlaybackInfoForSong.
        if (result.lyricId.isEmpty()) {
            android.util.Log.d("MusicSearchApi", "没有lyricId，跳过获取歌词")
            return song
        }

        try {
            val encodedLyricId = URLEncoder.encode(result.lyricId, "UTF-8")
            val encodedSource = URLEncoder.encode(result.source, "UTF-8")
            val encodedSong = URLEncoder.encode(result.id, "UTF-8")
            val encodedSign = URLEncoder.encode(result.sign, "UTF-8")
            // Same parameter layout as the cover request, with lyricId sent as id.
            val lyricUrl = "$API_URL?types=lyric&id=$encodedLyricId&source=$encodedSource&song=$encodedSong&sign=$encodedSign"
            val url = URL(lyricUrl)

            android.util.Log.d("MusicSearchApi", "获取歌词请求: $url")

            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.setRequestProperty("User-Agent", "Mozilla/5.0")

            val responseCode = connection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                var response = connection.inputStream.bufferedReader().use { it.readText() }
                android.util.Log.d("MusicSearchApi", "歌词响应: $response")

                if (!response.trim().startsWith("{") && !response.trim().startsWith("[")) {
                    response = extractJsonFromJsonp(response)
                }

                val jsonObject = JSONObject(response)
                val lyric = jsonObject.optString("lyric", "")

                android.util.Log.d("MusicSearchApi", "获取到歌词，长度: ${lyric.length}")
                android.util.Log.d("MusicSearchApi", "歌词内容: ${lyric.take(200)}")

                // Unlike the cover step, the lyric is copied in even when empty, which leaves it
                // at the empty value it already held.
                return song.copy(lyric = lyric)
            } else {
                android.util.Log.e("MusicSearchApi", "获取歌词HTTP错误: $responseCode")
                connection.disconnect()
            }
        } catch (e: Exception) {
            android.util.Log.e("MusicSearchApi", "获取歌词失败: ${song.name}", e)
        }

        return song
    }

    /**
     * Returns null on a non-200 status, an unusable url value or any exception; getPlaybackInfo
     * takes null as the signal to drop the hit.
     */
    private fun getPlaybackInfoForSong(result: SearchResult): Song? {
        try {
            val encodedId = URLEncoder.encode(result.id, "UTF-8")
            val encodedSource = URLEncoder.encode(result.source, "UTF-8")
            val encodedSign = URLEncoder.encode(result.sign, "UTF-8")
            // Unlike the cover and lyric requests, this one sends the search id itself as id and
            // has no song parameter.
            val playbackUrl = "$API_URL?types=url&id=$encodedId&source=$encodedSource&sign=$encodedSign"
            val url = URL(playbackUrl)

            android.util.Log.d("MusicSearchApi", "获取播放URL请求: $url")

            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Uses 15 s limits, longer than the 10 s of the other requests.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("User-Agent", "Mozilla/5.0")

            val responseCode = connection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                var playbackResponse = connection.inputStream.bufferedReader().use { it.readText() }
                android.util.Log.d("MusicSearchApi", "播放信息响应: $playbackResponse")

                if (!playbackResponse.trim().startsWith("{") && !playbackResponse.trim().startsWith("[")) {
                    playbackResponse = extractJsonFromJsonp(playbackResponse)
                }

                // A url that is empty or contains either of the two failure words checked below is
                // treated as no link.
                val playbackJson = JSONObject(playbackResponse)
                val playbackUrlValue = playbackJson.optString("url", "")

                // 验证URL是否有效
                if (playbackUrlValue.isNotEmpty() &&
                    !playbackUrlValue.contains("错误") &&
                    !playbackUrlValue.contains("失败")) {

                    android.util.Log.d("MusicSearchApi", "获取到播放URL: $playbackUrlValue")

                    // cover and lyric start empty and are filled in afterwards by getPicForSong
                    // and getLyricForSong; duration is the raw time value from the search.
                    return Song(
                        id = result.id,
                        name = result.name,
                        artist = result.artist,
                        album = result.album,
                        cover = "",
                        url = playbackUrlValue,
                        duration = result.time,
                        lyric = "",
                        sign = result.sign,
                        source = result.source,
                        urlId = result.urlId,
                        picId = result.picId,
                        lyricId = result.lyricId
                    )
                } else {
                    android.util.Log.e("MusicSearchApi", "获取播放URL失败: $playbackUrlValue")
                    return null
                }
            } else {
                connection.disconnect()
                return null
            }
        } catch (e: Exception) {
            android.util.Log.e("MusicSearchApi", "获取播放信息失败: ${result.name}", e)
            return null
        }
    }
}
