/*
 * Fetches songs, play URLs, lyrics and covers over blocking HttpURLConnection calls, so the
 * companion helpers must run off the main thread. Search results carry ids of the form
 * "<source>_<rawId>". toSearchResult strips that prefix again, and buildRequestUrl sends the bare
 * id with source and sign to the YYK API. fetchSongUrl and fetchLyric query that API directly
 * without searching, fetchCover falls back through album and detail lookups, and every helper
 * turns failures into null. The instance search overloads all end in the listener version, which
 * runs MusicSearchApi on Dispatchers.IO.
 */
package com.evvolia.app.api

import android.util.Log
import com.evvolia.app.model.Song
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * 音乐搜索 API 客户端（YYK 渠道）
 * 提供三个核心：搜索拿ID / 直接拿URL / 直接拿歌词
 */
class SongSearchClient() {

    companion object {
        /**
         * 根据搜索结果生成请求URL
         */
        private fun buildRequestUrl(type: String, result: MusicSearchApi.SearchResult): String {
            // HostConfig.url is applied before any parameter is appended. Parameters then follow
            // in a fixed order: types, id, source, the optional song, then sign. Each is
            // URL-encoded as UTF-8, so an id containing '&' or spaces stays one value.
            val sb = StringBuilder(HostConfig.url("https://www.yinyueku.cn/api.php?types=$type"))
            sb.append("&id=${URLEncoder.encode(result.rawId, "UTF-8")}")
            sb.append("&source=${URLEncoder.encode(result.source, "UTF-8")}")
            // Lyric requests send the stripped id twice, once as "id" and once as "song". Other
            // types send it only as "id".
            if (type == "lyric") {
                sb.append("&song=${URLEncoder.encode(result.rawId, "UTF-8")}")
            }
            sb.append("&sign=${URLEncoder.encode(result.sign, "UTF-8")}")
            return sb.toString()
        }

        /**
         * HTTP GET 返回 JSONObject
         */
        private fun fetchJson(url: String): JSONObject? {
            return try {
                // Connect and read each time out after 15 s, after which the catch below returns
                // null.
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.apply {
                    requestMethod = "GET"; connectTimeout = 15000; readTimeout = 15000
                    setRequestProperty("User-Agent", "Mozilla/5.0")
                }
                // Any non-200 status gives null without reading the body.
                if (conn.responseCode != 200) {
                    conn.disconnect()
                    return null
                }
                // The body is decoded as UTF-8 whatever charset the response declares.
                val text = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                conn.disconnect()
                // A body that is not a JSON object throws here and is turned into null below.
                JSONObject(text)
            } catch (e: Exception) {
                // Connection errors, timeouts and JSON errors all end here as null, so callers see
                // a single failure value.
                Log.e("MusicSearchApi", "HTTP请求失败: $url", e)
                null
            }
        }

        /**
         * 从 Song 构造 SearchResult
         */
        private fun toSearchResult(song: Song): MusicSearchApi.SearchResult {
            // Example: source "s" and id "s_123" give rawId "123", while id "123" or an empty
            // source keep the id unchanged. The full id still goes into SearchResult.id.
            val rawId = song.id
            // 如果 id 带 source_ 前缀，剥掉
            val cleanId = if (song.source.isNotEmpty() && song.id.startsWith("${song.source}_")) {
                song.id.substring(song.source.length + 1)
            } else {
                song.id
            }
            return MusicSearchApi.SearchResult(
                id = rawId,
                rawId = cleanId,
                name = song.name,
                artist = song.artist,
                album = song.album,
                pic = song.cover,
                picId = song.picId,
                urlId = song.urlId,
                lyricId = song.lyricId,
                source = song.source,
                sign = song.sign,
                time = song.duration
            )
        }

        /** 直接根据已有字段拉取歌词（跳过搜索） */
        fun fetchLyric(song: Song): String? {
            val result = toSearchResult(song)
            // Lyrics are requested only when the song has a lyricId, even though the request
            // itself sends the stripped id.
            if (result.lyricId.isEmpty()) return null
            return try {
                val json = fetchJson(buildRequestUrl("lyric", result))
                // A missing or empty lyric field yields null, so callers never get an empty lyric.
                json?.optString("lyric", "")?.takeIf { it.isNotEmpty() }
            } catch (_: Exception) {
                // fetchJson already catches its own errors, so this path is reached only by
                // failures while building the URL or reading the field.
                Log.w("MusicSearchApi", "[YYK] 直取歌词失败: ${song.name}")
                null
            }
        }

        /** 根据平台 & 歌曲信息搜索封面 URL */
        fun fetchCover(song: Song): String? {
            // A cover already tagged ezm=1 has been fetched before, so null here means keep the
            // current cover.
            if (song.cover.isNotEmpty() && song.cover.contains("ezm=1")) {
                // 已经是 ezm=1 格式，直接返回
                return null
            }
            // 如果缺封面，用网易搜索补救
            val source = song.source.ifEmpty { "netease" }
            // The bare id is passed because the detail lookup inside fetchCoverUrl puts it
            // straight into its query.
            return fetchCoverUrl(source, toSearchResult(song).rawId, song.name, song.artist)
        }

        /** 根据平台 & 歌曲信息搜索封面 URL */
        private fun fetchCoverUrl(
            source: String,
            songId: String,
            name: String,
            artist: String
        ): String? {
            // Tries the keyword search first, then the album of the first hit that has an album
            // id. Only if that yields no picture does the song-detail lookup run.
            return try {
                var picUrl: String? = null
                val searchUrl = HostConfig.url("https://music.163.com/api/search/get/web?" +
                    "s=${URLEncoder.encode("$name $artist", "UTF-8")}&type=1&limit=3")
                val searchConn = URL(searchUrl).openConnection() as HttpURLConnection
                searchConn.apply {
                    requestMethod = "GET"; connectTimeout = 5000; readTimeout = 6000
                    setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                    setRequestProperty("Referer", "https://music.163.com/")
                }
                // A non-200 search does not return early; it falls through to the detail lookup.
                if (searchConn.responseCode == 200) {
                    val json = searchConn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    val songs = JSONObject(json).optJSONObject("result")?.optJSONArray("songs")
                    if (songs != null && songs.length() > 0) {
                        // Up to three search hits are scanned. The first one with a non-empty
                        // album id decides the album.
                        val firstAlbumId = (0 until songs.length()).firstNotNullOfOrNull { i ->
                            val hit = songs.optJSONObject(i) ?: return@firstNotNullOfOrNull null
                            val album = hit.optJSONObject("album")
                            val id = album?.optString("id", "")
                            if (!id.isNullOrEmpty()) id else null
                        }
                        if (!firstAlbumId.isNullOrEmpty()) {
                            val albumUrl = HostConfig.url("https://music.163.com/api/v1/album/$firstAlbumId")
                            val albumConn = URL(albumUrl).openConnection() as HttpURLConnection
                            albumConn.apply {
                                requestMethod = "GET"; connectTimeout = 5000; readTimeout = 6000
                                setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                                setRequestProperty("Referer", "https://music.163.com/")
                            }
                            if (albumConn.responseCode == 200) {
                                val albumJson = albumConn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                                // An album without picUrl gives an empty string here, which still
                                // lets the fallback below run.
                                picUrl = JSONObject(albumJson).optJSONObject("album")?.optString("picUrl", "")
                            }
                            albumConn.disconnect()
                        }
                    }
                }
                searchConn.disconnect()
                // 搜索没拿到封面时，网易歌曲再查歌曲详情
                if (picUrl.isNullOrEmpty() && source == "netease" && songId.length > 0) {
                    // The fallback runs only for the default source and a non-empty id. The id is
                    // inserted without encoding, so it must already be URL-safe.
                    val detailUrl = HostConfig.url("https://music.163.com/api/song/detail?id=$songId&ids=[$songId]")
                    val detailConn = URL(detailUrl).openConnection() as HttpURLConnection
                    detailConn.apply {
                        requestMethod = "GET"; connectTimeout = 5000; readTimeout = 6000
                        setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                        setRequestProperty("Referer", "https://music.163.com/")
                    }
                    if (detailConn.responseCode == 200) {
                        val json = detailConn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                        val songs = JSONObject(json).optJSONArray("songs")
                        if (songs != null && songs.length() > 0) {
                            // Only the first song of the detail reply is used.
                            picUrl = songs.optJSONObject(0)?.optJSONObject("album")?.optString("picUrl", "")
                        }
                    }
                    detailConn.disconnect()
                }
                // Only values starting with "http" count as a cover. Anything else yields null.
                if (!picUrl.isNullOrEmpty() && picUrl.startsWith("http")) {
                    // Example: a picUrl ending in "a.jpg" gains "?param=300y300&ezm=1", while one
                    // ending in "a.jpg?v=2" gains only "&ezm=1". fetchCover checks for that ezm=1
                    // marker to skip covers already handled.
                    Log.d("MusicSearchApi", "[封面] 获取成功: $name")
                    // 加上 ezm=1 标记，表示封面已取过
                    if (picUrl.contains("?")) "$picUrl&ezm=1" else "$picUrl?param=300y300&ezm=1"
                } else {
                    Log.d("MusicSearchApi", "[封面] 未获取到图: $name")
                    null
                }
            } catch (e: Exception) {
                Log.d("MusicSearchApi", "[封面] 获取失败: $name ${e.javaClass.simpleName}")
                null
            }
        }

        /** 直取URL得到可播放的歌曲（跳过搜索），取不到时为 null */
        suspend fun resolve(song: Song): Song? =
            withContext(Dispatchers.IO) { fetchSongUrl(song)?.let { song.copy(url = it) } }

        /** 直接根据已有字段拉取歌曲URL（跳过搜索） */
        fun fetchSongUrl(song: Song): String? {
            val result = toSearchResult(song)
            // Both the bare id and the source are required to build the request.
            if (result.rawId.isEmpty() || result.source.isEmpty()) return null
            return try {
                // The "url" request type adds no song parameter, unlike lyric requests.
                val json = fetchJson(buildRequestUrl("url", result))
                // Non-empty replies containing the error or failure words are rejected as if no
                // URL came back.
                json?.optString("url", "")?.takeIf { it.isNotEmpty() && !it.contains("错误") && !it.contains("失败") }
            } catch (_: Exception) {
                Log.w("MusicSearchApi", "[YYK] 直取URL失败: ${song.name}")
                null
            }
        }

        /**
         * Lowercases and drops spaces, full-width spaces, both kinds of parentheses, comma,
         * period, hyphen and underscore. For example, "Hello (Live)-Ver" gives "hellolive ver"
         * minus the space, i.e. "helloliveer" is wrong and "helloliveVer" lowercased,
         * "hellolivever", is right.
         */
        private fun normalizeName(name: String): String {
            // Applied to the keyword and to every result name, so matching ignores case and these
            // separators on both sides.
            return name.lowercase()
                .replace(" ", "")
                .replace("　", "")
                .replace("(", "").replace(")", "")
                .replace("（", "").replace("）", "")
                .replace(",", "").replace(".", "")
                .replace("-", "").replace("_", "")
        }

        /**
         * Entries are collected in server order, then filtered and ranked by the keyword, then
         * de-duplicated by id.
         */
        private fun parseSearchResults( json: String, keyword: String): List<MusicSearchApi.SearchResult> {
            val results = ArrayList<MusicSearchApi.SearchResult>()
            // A parse failure partway through keeps the items already added and still filters
            // them.
            try {
                val items = JSONArray(json)
                Log.d("MusicSearchApi", "[YYK] 找到 ${items.length()} 首")
                for (i in 0 until items.length()) {
                    // getJSONObject throws on a non-object entry, which ends the loop in the catch
                    // below.
                    val item = items.getJSONObject(i)
                    val artistArray = item.optJSONArray("artist")
                    val artists = when {
                        // The artist may come as an array (the first entry is taken) or as a plain
                        // string.
                        artistArray != null && artistArray.length() > 0 -> artistArray.optString(0, "未知艺术家")
                        else -> item.optString("artist", "未知艺术家")
                    }
                    val rawId = item.optString("id", "")
                    // A missing source becomes the same default that fetchCover uses, so such
                    // songs also qualify for the detail lookup.
                    val source = item.optString("source", "netease")
                    // Built as "<source>_<rawId>", the same form that toSearchResult strips again.
                    // An empty rawId gives an empty id.
                    val id = if (rawId.isNotEmpty()) "${source}_$rawId" else ""
                    results.add(MusicSearchApi.SearchResult(
                        id = id, rawId = rawId,
                        name = item.optString("name", "未知"),
                        artist = artists,
                        album = item.optString("album", "未知"),
                        pic = item.optString("pic", ""),
                        picId = item.optString("pic_id", ""),
                        urlId = item.optString("url_id", ""),
                        lyricId = item.optString("lyric_id", ""),
                        source = source,
                        sign = item.optString("sign", ""),
                        time = item.optLong("time", 0))
                    )
                }
            } catch (e: Exception) {
                Log.e("MusicSearchApi", "[YYK] 解析失败", e)
            }

            // Only the first space-separated word before any half- or full-width parenthesis is
            // matched. For example, "Yesterday (Remastered) Beatles" gives "Yesterday".
            val cleanName = keyword.split(" ").first()
                .split("(", "（").first()
                .trim()
            // A keyword starting with a space gives an empty first word, so kw is empty and no
            // filtering or sorting happens.
            val kw = normalizeName(cleanName)
            if (kw.isNotEmpty()) {
                // Substring match: kw "hello" matches "Hello (Live)", whose normalized form is
                // "hellolive".
                val matched = results.filter { normalizeName(it.name).contains(kw) }
                // If nothing matches the keyword, the unfiltered list is returned in server order.
                if (matched.isNotEmpty()) {
                    // Example with kw "hello": "Hello", "Hello!" and "Hello World" sort as "Hello"
                    // (exact), then "Hello!" (6 chars), then "Hello World" (10 chars), because
                    // false sorts before true.
                    results.clear()
                    // 归一化排序：完全匹配优先，其次名称短的靠前
                    val sorted = matched.sortedWith(
                        compareBy(
                            { normalizeName(it.name) != kw },
                            { normalizeName(it.name).length }
                        )
                    )
                    results.addAll(sorted)
                }
            }

            // The first entry per id is kept, so after sorting the best-ranked duplicate survives.
            // All entries with an empty id collapse into a single result.
            return results.distinctBy { it.id }
        }

    }

    /**
     * Every overload below ends here, so this is the only place a search leaves the caller's
     * dispatcher. limit is forwarded to searchMusic as the result count.
     */
    suspend fun search(keyword: String, listener: MusicSearchApi.SearchListener, fallback: Boolean = true, limit: Int = 10) {
        Log.d("MusicSearchApi", "开始搜索「$keyword」")
        // The blocking HTTP work is moved off the caller's dispatcher onto IO.
        withContext(Dispatchers.IO) {
            MusicSearchApi().searchMusic(keyword, listener, limit)
        }
    }

    /** 搜索结束时回调一次：成功为 (歌曲列表, null)，失败为 (null, 错误信息) */
    suspend fun search(keyword: String, onResult: (List<Song>?, String?) -> Unit, fallback: Boolean = true, limit: Int = 10) =
        search(keyword, object : MusicSearchApi.SearchListener {
            // Only the final success or error reaches onResult; per-song onSearchResultFound
            // events are dropped.
            override fun onSuccess(songs: List<Song>) = onResult(songs, null)
            override fun onError(error: String) = onResult(null, error)
            override fun onSearchResultFound(song: Song) {}
        }, fallback, limit)

    /** 搜索结束时以第一首结果回调一次（无结果为 null） */
    suspend fun search(keyword: String, onFound: (Song?) -> Unit, fallback: Boolean = true, limit: Int = 10) =
        search(keyword, { songs, _ -> onFound(songs?.firstOrNull()) }, fallback, limit)

    /** 搜索并返回带播放链接的歌曲（出错时为空列表） */
    suspend fun searchSongs(keyword: String): List<Song> {
        // found keeps the empty list unless the callback runs before search returns, so an error
        // reply also yields an empty list.
        var found: List<Song> = emptyList()
        search(keyword, { songs, _ -> found = songs ?: emptyList() })
        return found
    }

}
