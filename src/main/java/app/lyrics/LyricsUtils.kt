/*
 * Lyric helpers for Lrclib search and fetch, duration trimming, format detection, plain-text
 * parsing and the shared HTTP call. Both Lrclib calls build their URL through HostConfig.url,
 * fetch it with httpRequest and read the reply with org.json. applyDuration turns LyricsLine
 * values, whose times may be null, into FSLyricsLine values with every time filled.
 */
package app.lyrics

import com.evvolia.app.api.HostConfig
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * 歌词工具：Lrclib 搜索与获取、QQ 歌词内容、按时长截取、格式识别、纯文本解析
 */
object LyricsUtils {

    private const val LRCLIB_API = "https://lrclib.net/api"

    /** Lrclib 搜索 (GET /api/search?q=)，duration 为秒 */
    @JvmStatic
    fun searchLrclib(query: String): ArrayList<SongInfo> {
        val items = JSONArray(httpRequest(HostConfig.url("$LRCLIB_API/search?q=" + URLEncoder.encode(query, "UTF-8"))))
        return (0 until items.length()).mapTo(ArrayList()) { i ->
            val item = items.getJSONObject(i)
            // Duration arrives in seconds and is kept in milliseconds, e.g. 215.5 becomes 215500;
            // a missing one becomes 0.
            SongInfo(
                item.optString("id"),
                item.optString("trackName"),
                item.optString("artistName"),
                item.text("albumName"),
                (item.optDouble("duration", 0.0) * 1000).toInt(),
                item.optBoolean("instrumental"),
                null
            )
        }
    }

    /** Lrclib 按 id 获取歌词 (GET /api/get/{id}) */
    @JvmStatic
    fun fetchLyricResult(song: SongInfo): LyricResult? {
        val item = JSONObject(httpRequest(HostConfig.url("$LRCLIB_API/get/" + song.id)))
        val synced = item.text("syncedLyrics")
        val plain = item.text("plainLyrics")
        // An empty string counts as present. null comes back only when both keys are missing or
        // JSON null.
        return if (synced == null && plain == null) null else LyricResult(synced, plain)
    }

    /**
     * QQ 音乐 crypt=1 的歌词内容。客户端不持有解密密钥，内容按原文交给解析器
     * (QRC XML、LRC 或纯文本)。
     */
    @JvmStatic
    fun decryptLyric(content: String): String = content

    /**
     * 按歌曲时长截取歌词并补齐结束时间：开始于时长之后的行与字被丢弃，结束时间不超过时长；
     * 缺少结束时间的行取下一行开始 (末行取时长，时长未知时取末字时间)，缺少结束时间的字取
     * 下一字开始或行结束。时长为空或 <= 0 (未知) 时不截取。无开始时间的行被丢弃。
     */
    @JvmStatic
    fun applyDuration(lines: List<LyricsLine>, durationMs: Int?): ArrayList<FSLyricsLine> {
        val known = durationMs?.takeIf { it > 0 }
        val limit = known ?: Int.MAX_VALUE
        // Lines without a start are dropped before indexing, so index + 1 below always points at
        // the next timed line.
        val timed = lines.filter { (it.start ?: return@filter false) < limit }
        val result = ArrayList<FSLyricsLine>(timed.size)
        timed.forEachIndexed { index, line ->
            val start: Int = line.start
            val lastWord = line.words.lastOrNull()
            // Example: a line at 5000 with no end, followed by one at 8000, ends at 8000. As the
            // last line of a 7000 ms song it ends at 7000.
            val end = minOf(line.end ?: timed.getOrNull(index + 1)?.start ?: known ?: lastWord?.end ?: lastWord?.start ?: start, limit)
            val words = ArrayList<FSLyricsWord>(line.words.size)
            line.words.forEachIndexed { wordIndex, word ->
                val wordStart = word.start ?: start
                if (wordStart < limit) {
                    // If the next word lacks a start too, this falls through to the line end.
                    val wordEnd = word.end ?: line.words.getOrNull(wordIndex + 1)?.start ?: end
                    words.add(FSLyricsWord(word.text, wordStart, minOf(wordEnd, limit)))
                }
            }
            // words may end up empty when every word starts at or after the limit; the line is
            // kept anyway.
            result.add(FSLyricsLine(words, start, end))
        }
        return result
    }

    /** 全无时间为纯文本；任一行多于一个字为逐字；否则为逐行 */
    @JvmStatic
    fun detectFormat(lines: List<LyricsLine>): LyricsFormat = when {
        // An empty list satisfies all, so it is reported as plain text.
        lines.all { it.start == null } -> LyricsFormat.PLAIN_TEXT
        lines.any { it.words.size > 1 } -> LyricsFormat.VERBATIM
        else -> LyricsFormat.LINE_BY_LINE
    }

    /** 纯文本歌词：每个非空行一行，无时间 */
    @JvmStatic
    fun parseText(text: String): List<LyricsLine> =
        text.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
            .map { LyricsLine(null, null, listOf(LyricsWord(null, null, it))) }

    /** 发送请求并返回响应文本；body 不为空时以 POST 发送。非 2xx 时抛出 IOException */
    @JvmStatic
    fun httpRequest(url: String, body: String? = null, headers: Map<String, String> = emptyMap()): String {
        val con = URL(url).openConnection() as HttpURLConnection
        try {
            // Expiry of either timeout throws SocketTimeoutException out of the call.
            con.connectTimeout = 10_000
            con.readTimeout = 15_000
            headers.forEach { (key, value) -> con.setRequestProperty(key, value) }
            if (body != null) {
                con.requestMethod = "POST"
                con.doOutput = true
                con.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            // For status 400 and above, getInputStream throws an IOException instead of returning
            // the error body.
            return con.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            con.disconnect()
        }
    }

    // JSON null and a missing key both read as null (optString would give "null").
    private fun JSONObject.text(key: String): String? = if (isNull(key)) null else optString(key)
}
