/*
 * Turns KRC text into a tag map and up to three tracks keyed orig, ts and roma. parse scans the
 * lines once to build orig with absolute times. Only afterwards does it hand the language tag to
 * addLanguageTracks, which needs the finished orig because it aligns rows by index.
 */
package app.lyrics

import org.json.JSONObject
import java.util.Base64

/**
 * 酷狗 KRC 歌词解析 (正则见 KrcPatterns)：行为 [start,duration]，字为 <offset,duration,0>text，
 * 字的 offset 相对于行开始。[language:] 标签为 Base64 编码的 JSON，含翻译 (type 1，每行一项)
 * 与罗马音 (type 0，每行按字分项)。
 */
object KrcParser {

    /** 返回 ParsedLyrics(标签, {orig, ts, roma}) */
    fun parse(text: String): ParsedLyrics {
        val tags = LinkedHashMap<String, String>()
        val orig = ArrayList<LyricsLine>()
        for (raw in text.split("\n")) {
            val line = raw.trim()
            val lineMatch = KrcPatterns.linePattern.matchEntire(line)
            // A line that is neither timed nor a tag is dropped. A repeated tag keeps its last
            // value in its first position.
            if (lineMatch == null) {
                KrcPatterns.tagPattern.matchEntire(line)?.let { tags[it.groupValues[1]] = it.groupValues[2] }
                continue
            }
            val start = lineMatch.groupValues[1].toInt()
            val end = start + lineMatch.groupValues[2].toInt()
            val words = KrcPatterns.wordPattern.findAll(lineMatch.groupValues[3]).map {
                // Example: in line [1000,2500], <200,300,0>a becomes a word from 1200 to 1500.
                val wordStart = start + it.groupValues[1].toInt()
                LyricsWord(wordStart, wordStart + it.groupValues[2].toInt(), it.groupValues[3])
            }.toList()
            orig.add(LyricsLine(start, end, words))
        }
        val multi = linkedMapOf<String, List<LyricsLine>>()
        // With no timed lines the track map stays empty and the language tag is ignored.
        if (orig.isNotEmpty()) multi["orig"] = orig
        tags["language"]?.takeIf { it.isNotEmpty() && orig.isNotEmpty() }?.let { addLanguageTracks(it, orig, multi) }
        return ParsedLyrics(tags, multi)
    }

    // Each translation or romanization row takes the time of the original line at the same index.
    private fun addLanguageTracks(encoded: String, orig: List<LyricsLine>, multi: MutableMap<String, List<LyricsLine>>) {
        // Bad Base64 or JSON throws out of parse; a missing content array adds no track.
        val content = JSONObject(String(Base64.getDecoder().decode(encoded), Charsets.UTF_8)).optJSONArray("content") ?: return
        for (i in 0 until content.length()) {
            val item = content.getJSONObject(i)
            val key = when (item.optInt("type", -1)) {
                0 -> "roma"
                1 -> "ts"
                else -> continue
            }
            val rows = item.optJSONArray("lyricContent") ?: continue
            // A later item of the same type replaces the earlier track.
            multi[key] = orig.mapIndexedNotNull { index, line ->
                val row = rows.optJSONArray(index) ?: return@mapIndexedNotNull null
                // Pieces join with no separator, so ["ka","ze"] gives kaze.
                val rowText = (0 until row.length()).joinToString("") { row.optString(it) }
                LyricsLine(line.start, line.end, listOf(LyricsWord(line.start, line.end, rowText)))
            }
        }
    }
}
