/*
 * Talks to the eapi endpoints: prepare creates a session cookie once, and search and getLyric both
 * go through request. request signs the parameters with LyricApiCrypto, posts them with that
 * cookie and fails unless the answer's code is 200. search turns result.songs into SongInfo
 * entries; getLyric collects the lyric texts under short keys.
 */
package netease

import app.lyrics.EncodeFunction
import app.lyrics.LyricApiCrypto
import app.lyrics.LyricsUtils
import app.lyrics.SongInfo
import com.evvolia.app.api.HostConfig
import org.json.JSONObject

/**
 * 网易云音乐 eapi 客户端：请求体为 LyricApiCrypto 加密的 params，POST 到 /eapi/...
 *
 * @param mode 调用方固定传 1
 */
class NeteaseSearchClient(private val mode: Int) {

    /**
     * Null until prepare runs; request then sends an empty Cookie header.
     */
    private var cookie: String? = null

    /** 准备匿名 PC 客户端会话 (随机设备 id) */
    fun prepare() {
        // Repeated calls keep the first device id.
        if (cookie != null) return
        val deviceId = (1..16).joinToString("") { EncodeFunction.randomHexByte.invoke(it) as String }
        cookie = "os=pc; osver=Microsoft-Windows-10; appver=2.10.13; channel=netease; deviceId=$deviceId"
    }

    /** 搜索单曲：result.songs[].{id, name, ar[].name, al.name, dt(毫秒)} */
    fun search(keyword: String): List<SongInfo> {
        // A missing result or songs array gives an empty list.
        val songs = request(
            "/api/cloudsearch/pc",
            linkedMapOf("s" to keyword, "type" to "1", "offset" to "0", "limit" to "20", "total" to "true")
        ).optJSONObject("result")?.optJSONArray("songs") ?: return emptyList()
        return (0 until songs.length()).map { i ->
            val song = songs.getJSONObject(i)
            // When ar is missing the range below is empty, so the lambda never reaches artists!!;
            // two artists A and B become "A/B".
            val artists = song.optJSONArray("ar")
            SongInfo(
                song.optLong("id").toString(),
                song.optString("name"),
                (0 until (artists?.length() ?: 0)).joinToString("/") { artists!!.getJSONObject(it).optString("name") },
                song.optJSONObject("al")?.optString("name"),
                song.optInt("dt"),
                false,
                null
            )
        }
    }

    /** 歌词：yrc (逐字)、orig (LRC)、ts (翻译 LRC)、roma (罗马音 LRC)；缺失的键不放入 */
    fun getLyric(id: Long): Map<String, String> {
        val data = request(
            "/api/song/lyric/v1",
            linkedMapOf("id" to id, "cp" to "false", "lv" to "0", "kv" to "0", "tv" to "0", "rv" to "0", "yv" to "0", "ytv" to "0", "yrv" to "0")
        )
        val result = LinkedHashMap<String, String>()
        // Each pair maps a result key to a response field, for example tlyric.lyric becomes ts; an
        // empty lyric is left out.
        listOf("yrc" to "yrc", "orig" to "lrc", "ts" to "tlyric", "roma" to "romalrc").forEach { (key, field) ->
            data.optJSONObject(field)?.optString("lyric")?.takeIf { it.isNotEmpty() }?.let { result[key] = it }
        }
        return result
    }

    // "/api/x" is signed as "/api/x" and posted to "/eapi/x".
    private fun request(apiPath: String, params: LinkedHashMap<String, Any>): JSONObject {
        val body = LyricApiCrypto.buildSignedParams(apiPath, params)
        val url = HostConfig.url("https://interface.music.163.com/e" + apiPath.removePrefix("/"))
        val text = LyricsUtils.httpRequest(
            url, body,
            mapOf("Cookie" to cookie.orEmpty(), "Content-Type" to "application/x-www-form-urlencoded", "User-Agent" to "NeteaseMusic/2.10.13")
        )
        val json = JSONObject(text)
        // A missing code reads as -1, so check throws IllegalStateException carrying the code.
        check(json.optInt("code", -1) == 200) { "网易云 API 错误, 错误码:${json.optInt("code", -1)}" }
        return json
    }
}
