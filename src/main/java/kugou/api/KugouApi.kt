/*
 * Looks up lyrics in up to three requests: search returns SongInfo entries carrying each song's
 * file hash and duration, fetchLyrics sends those to the lyrics search, takes the first
 * candidate's id and accesskey to download KRC text, and KrcParser turns the decoded text into
 * ParsedLyrics. Every request goes through get, which builds the query string, passes the URL
 * through HostConfig.url and parses the answer as JSON. No state is kept between calls.
 */
package kugou.api

import app.lyrics.KrcParser
import app.lyrics.LyricInfo
import app.lyrics.LyricsUtils
import app.lyrics.ParamEntryMapper
import app.lyrics.ParsedLyrics
import app.lyrics.SongInfo
import com.evvolia.app.api.HostConfig
import org.json.JSONObject
import java.net.URLEncoder
import java.util.Base64

/**
 * 酷狗歌词接口：歌曲搜索 (得到文件 hash)，按 hash 与时长搜索歌词候选，下载 KRC 歌词
 */
class KugouApi {

    /**
     * search and urlEncode sit in the companion and take the instance as an argument; urlEncode
     * does form encoding, so a space becomes +.
     */
    companion object {
        private const val SEARCH_URL = "https://mobilecdn.kugou.com/api/v3/search/song"
        private const val LYRICS_URL = "https://lyrics.kugou.com"

        /** 搜索歌曲：data.info[].{hash, songname, singername, album_name, duration(秒), audio_id} */
        @JvmStatic
        fun search(api: KugouApi, keyword: String): List<SongInfo> {
            // A response without data or data.info gives an empty list rather than an error.
            val info = api.get(
                SEARCH_URL,
                linkedMapOf("format" to "json", "keyword" to keyword, "page" to "1", "pagesize" to "20", "showtype" to "1")
            ).optJSONObject("data")?.optJSONArray("info") ?: return emptyList()
            return (0 until info.length()).map { i ->
                val item = info.getJSONObject(i)
                // duration arrives in seconds and is scaled to milliseconds, so 215 becomes
                // 215000; a missing field reads as 0.
                SongInfo(
                    item.optString("audio_id"),
                    item.optString("songname"),
                    item.optString("singername"),
                    item.optString("album_name"),
                    item.optInt("duration") * 1000,
                    false,
                    item.optString("hash")
                )
            }
        }

        @JvmStatic
        fun urlEncode(api: KugouApi, value: String): String = URLEncoder.encode(value, "UTF-8")
    }

    /**
     * 歌词：先按 hash 与时长搜索候选 (candidates[].{id, accesskey, nickname, duration, score})，
     * 取第一个候选下载 KRC (content 为 Base64 编码的歌词文本)。无候选时返回空的 multi。
     */
    fun fetchLyrics(song: SongInfo): ParsedLyrics {
        val candidates = get(
            "$LYRICS_URL/search",
            linkedMapOf(
                "ver" to "1", "man" to "yes", "client" to "pc", "keyword" to "${song.artist} - ${song.title}",
                "duration" to song.durationMs.toString(), "hash" to (song.hash ?: "")
            )
        ).optJSONArray("candidates")
        // No candidates array, or an empty one, ends here with empty results instead of throwing.
        val first = candidates?.optJSONObject(0) ?: return ParsedLyrics(emptyMap(), emptyMap<String, Any>())
        val info = LyricInfo(
            first.optString("id"), first.optString("accesskey"), first.optString("nickname"),
            first.optInt("duration"), first.optInt("score")
        )
        val download = get(
            "$LYRICS_URL/download",
            linkedMapOf("ver" to "1", "client" to "pc", "id" to info.id, "accesskey" to info.accessKey, "fmt" to "krc", "charset" to "utf8")
        )
        val content = download.optString("content")
        if (content.isEmpty()) return ParsedLyrics(emptyMap(), emptyMap<String, Any>())
        return KrcParser.parse(String(Base64.getDecoder().decode(content), Charsets.UTF_8))
    }

    // Query values are URL-encoded one by one through ParamEntryMapper.
    @Suppress("UNCHECKED_CAST")
    private fun get(url: String, params: Map<String, String>): JSONObject {
        // LinkedHashMap keeps insertion order, so the parameters appear in the query in the order
        // they are listed.
        val query = params.entries.joinToString("&", transform = ParamEntryMapper(this, 0) as (Map.Entry<String, String>) -> CharSequence)
        return JSONObject(LyricsUtils.httpRequest(HostConfig.url("$url?$query")))
    }
}
