/*
 * Turns raw lyric text into a ParsedLyric and maps playback time to a line. parseLyric looks at
 * the first characters to send XML-looking text to parseTtml and everything else to parseLrc, and
 * both build LyricLine lists sorted by time. TTML results always carry a zero file offset and a
 * true word-by-word flag. LRC results carry the last [offset:] value seen and false. During
 * playback, findCurrentLineIndex combines the playback time with the user and file offsets through
 * adjustTime, then binary-searches the lines, so it depends on the ascending order the parsers
 * produce.
 */
package com.evvolia.app.util

import android.util.Log
import android.util.Xml
import app.lyrics2.LyricLine
import app.lyrics2.LyricWord
import app.lyrics2.ParsedLyric
import java.io.StringReader
import java.util.regex.Pattern
import org.xmlpull.v1.XmlPullParser
import ttml.attribute
import ttml.parseTime

/**
 * 歌词解析工具类
 * 支持LRC和TTML格式歌词文件解析
 */
object LyricParser {
    private const val TAG = "LyricParser"

    /**
     * Matches only a whole trimmed line, such as [offset:-250] or [OFFSET:500]. The group captures
     * an optional minus sign and digits, which parseLrc keeps as milliseconds.
     */
    private val offsetPattern = Pattern.compile("^\\[offset:(-?\\d+)\\]$", Pattern.CASE_INSENSITIVE)

    // 系统歌词时间偏移量
    private const val SYSTEM_OFFSET_MS = 0L

    /**
     * 解析歌词文本，自动识别TTML和LRC格式
     * @param lyricText 歌词文本内容
     * @return ParsedLyric 包含歌词行列表、时间偏移量和是否有逐字歌词
     */
    fun parseLyric(lyricText: String): ParsedLyric {
        // Whitespace-only text is not caught here; it goes to parseLrc, which finds no tags and
        // returns an empty list.
        if (lyricText.isEmpty()) {
            return ParsedLyric(emptyList(), 0, false)
        }

        // Only the first 20 characters after leading whitespace are checked, which is enough for
        // an XML declaration or a <tt root. Anything else, including XML without either prefix, is
        // read as LRC.
        val firstLine = lyricText.trimStart().take(20)
        return when {
            firstLine.startsWith("<?xml", ignoreCase = true) || firstLine.startsWith("<tt", ignoreCase = true) -> {
                parseTtml(lyricText)
            }
            else -> {
                parseLrc(lyricText)
            }
        }
    }

    /**
     * 解析TTML格式歌词
     */
    private fun parseTtml(ttmlText: String): ParsedLyric {
        val lyricLines = mutableListOf<LyricLine>()
        try {
            val parser: XmlPullParser = Xml.newPullParser()
            // With namespace processing on, parser.name is the local name, so prefixed elements
            // such as tt:p or tt:span still compare equal to p and span.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
            parser.setInput(StringReader(ttmlText))

            // Holds the state for the <p> being read. It is reset at each <p> start and flushed
            // into lyricLines at the matching </p>.
            var currentLineStartTime: Long = 0L
            var isInsideLyricLine = false
            val lineTextBuilder = StringBuilder()
            val wordsList = mutableListOf<LyricWord>()
            
            var translation: String? = null
            var romanization: String? = null

            var eventType = parser.eventType

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        val tagName = parser.name
                        
                        if (tagName == "p") {
                            isInsideLyricLine = true
                            val beginStr = parser.attribute("begin") ?: "0"
                            currentLineStartTime = parseTime(beginStr)
                            
                            lineTextBuilder.setLength(0)
                            wordsList.clear()
                            translation = null
                            romanization = null
                            
                        } else if (tagName == "span" && isInsideLyricLine) {
                            // These are read before nextText, because nextText moves the parser
                            // off the span's start tag and its attributes are then no longer
                            // available.
                            val beginStr = parser.attribute("begin")
                            val endStr = parser.attribute("end")
                            
                            // 尝试获取 role 属性 (可能带有命名空间)
                            var role = parser.getAttributeValue("http://www.w3.org/ns/ttml#metadata", "role")
                            // If the metadata-namespace lookup fails, the code scans attribute
                            // names instead, and the first name ending in :role wins.
                            if (role == null) {
                                // 如果没找到 namespace 属性，遍历所有属性寻找以 :role 结尾的属性名
                                for (i in 0 until parser.attributeCount) {
                                    val name = parser.getAttributeName(i)
                                    if (name != null && name.endsWith(":role")) {
                                        role = parser.getAttributeValue(i)
                                        break
                                    }
                                }
                            }
                            
                            // 使用 nextText() 获取 span 内的纯文本，失败时按空文本处理
                            val text = try {
                                // nextText leaves the parser on the span's END_TAG, so the loop's
                                // nextToken continues after the span and its text is not read
                                // again as a TEXT event. If nextText throws, the span adds nothing
                                // to the line.
                                parser.nextText()
                            } catch (e: Exception) {
                                ""
                            }

                            // Roles match by substring, so any role containing x-translation or
                            // x-roman qualifies. Several such spans in one <p> are joined with no
                            // separator.
                            if (role != null && role.contains("x-translation")) {
                                if (text.isNotEmpty()) {
                                    translation = (translation ?: "") + text
                                }
                            } else if (role != null && role.contains("x-roman")) {
                                if (text.isNotEmpty()) {
                                    romanization = (romanization ?: "") + text
                                }
                            } else {
                                if (text.isNotEmpty()) {
                                    lineTextBuilder.append(text)
                                    
                                    // Only spans with both begin and end become timed words. A
                                    // span missing either still adds its text to the line, so the
                                    // words can cover less text than the line does.
                                    if (beginStr != null && endStr != null) {
                                        val wordStart = parseTime(beginStr)
                                        val wordEnd = parseTime(endStr)
                                        wordsList.add(LyricWord(wordStart, wordEnd, text))
                                    }
                                }
                            }
                        }
                    }
                    // Text outside spans, usually the whitespace between word spans, keeps the
                    // words apart in the joined line. Leading and trailing whitespace is trimmed
                    // at </p>.
                    XmlPullParser.TEXT -> {
                        if (isInsideLyricLine) {
                            // 不在 span 内的文本直接拼入行文本
                            lineTextBuilder.append(parser.text)
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        val tagName = parser.name
                        if (tagName == "p" && isInsideLyricLine) {
                            val fullText = lineTextBuilder.toString().trim()
                            // A line whose text is blank is dropped, even if it carried a
                            // translation or romanization.
                            if (fullText.isNotEmpty()) {
                                val finalWords = if (wordsList.isNotEmpty()) wordsList.toList() else emptyList()
                                lyricLines.add(
                                    LyricLine(
                                        currentLineStartTime,
                                        fullText,
                                        finalWords,
                                        translation?.takeIf { it.isNotBlank() },
                                        romanization?.takeIf { it.isNotBlank() }
                                    )
                                )
                            }
                            // Text after </p>, and spans outside any <p>, are ignored until the
                            // next <p> starts.
                            isInsideLyricLine = false
                        }
                    }
                }
                eventType = parser.nextToken()
            }
        } catch (e: Exception) {
            // Parse errors are only logged. Lines completed before the error stay in lyricLines
            // and are returned.
            Log.e("TtmlParser", "TTML 解析失败", e)
        }
        if (lyricLines.size > 1) {
            // sortWith is stable, so lines with equal start times keep their document order.
            lyricLines.sortWith(compareBy { it.time })
        }
        // The flag is true even when no line has timed words.
        return ParsedLyric(lyricLines, 0, true)
    }

    /**
     * 解析LRC格式歌词
     */
    private fun parseLrc(lrcContent: String): ParsedLyric {
        val lines = mutableListOf<LyricLine>()
        // Splitting on \n alone still handles CRLF files, because each piece is trimmed before
        // use.
        val lrcLines = lrcContent.split("\n")
        // A tag needs exactly two minute digits, two second digits and a two- or three-digit
        // fraction. So [1:02.50] and [01:02] are not recognised, and metadata tags like [ar:...]
        // never match.
        val pattern = Pattern.compile("\\[(\\d{2}):(\\d{2})\\.(\\d{2,3})\\]")
        var currentFileOffsetMs = 0L

        for (line in lrcLines) {
            val trimmedLine = line.trim()
            if (trimmedLine.isEmpty()) continue

            val offsetMatcher = offsetPattern.matcher(trimmedLine)
            if (offsetMatcher.find()) {
                // If a file has several offset lines, the last one wins. The value is returned to
                // the caller and is not applied to the line times.
                currentFileOffsetMs = offsetMatcher.group(1)?.toLongOrNull() ?: 0
                Log.d(TAG, "检测到 LRC offset 标签: ${currentFileOffsetMs}ms")
                continue
            }

            val matcher = pattern.matcher(trimmedLine)
            val timeStamps = mutableListOf<Long>()
            // A line may carry several tags, and each one yields its own LyricLine with the same
            // text.
            while (matcher.find()) {
                try {
                    val minutes = matcher.group(1)?.toLongOrNull() ?: 0
                    val seconds = matcher.group(2)?.toLongOrNull() ?: 0
                    var milliseconds = matcher.group(3)?.toLongOrNull() ?: 0
                    val totalMs = minutes * 60 * 1000 + seconds * 1000
                    // A two-digit fraction means hundredths. [01:02.50] gives 60000 + 2000 + 50*10
                    // = 62500 ms, the same as [01:02.500].
                    if (matcher.group(3)?.length == 2) {
                        milliseconds *= 10
                    }
                    timeStamps.add(totalMs + milliseconds)
                } catch (e: Exception) {
                    Log.e(TAG, "解析时间标签失败: $line", e)
                }
            }

            if (timeStamps.isNotEmpty()) {
                // All tags are stripped wherever they appear. So [00:10.00][00:20.00]Hello becomes
                // Hello at 10000 and at 20000 ms, and a bare timestamp with no text is dropped.
                val text = pattern.matcher(trimmedLine).replaceAll("").trim()
                if (text.isNotEmpty()) {
                    for (timeMs in timeStamps) {
                        // timeMs is the ORIGINAL file time. DO NOT apply offset here.
                        lines.add(LyricLine(timeMs, text, emptyList(), null, null))
                    }
                }
            }
        }

        if (lines.size > 1) {
            lines.sortWith(compareBy { it.time })
        }
        // false marks LRC lines as having no word timing.
        return ParsedLyric(lines, currentFileOffsetMs, false)
    }


    /**
     * 根据当前播放时间，在歌词列表中找到对应的行索引
     * @param lyricLines 歌词列表
     * @param currentTimeMs 当前播放时间（毫秒）
     * @param userOffset 用户调整的偏移量（毫秒）
     * @param fileOffset 歌词文件内的偏移量（毫秒）
     * @return 当前行的索引，如果歌词列表为空则返回 -1
     */
    fun findCurrentLineIndex(
        lyricLines: List<LyricLine>,
        currentTimeMs: Long,
        userOffset: Long = 0,
        fileOffset: Long = 0
    ): Int {
        // The lines must be sorted by ascending time, which is how both parsers leave them.
        if (lyricLines.isEmpty()) return -1

        // 应用调整后的时间
        val adjustedTime = adjustTime(currentTimeMs, userOffset, fileOffset)

        // 二分查找
        var left = 0
        var right = lyricLines.size - 1
        // This returns the last index whose time is at most the adjusted time. Before the first
        // line it returns 0, not -1. For times [0, 5000, 9000] and an adjusted time of 6000, the
        // result is 1.
        var result = 0

        // With a playback time of 4000, userOffset 500 and fileOffset 600, the search target is
        // 5100.
        while (left <= right) {
            // ushr keeps the midpoint non-negative even if left + right overflows Int.
            val mid = (left + right) ushr 1
            // On equal times the search keeps moving right, so the last of several lines sharing a
            // timestamp is chosen.
            if (lyricLines[mid].time <= adjustedTime) {
                result = mid
                left = mid + 1
            } else {
                right = mid - 1
            }
        }

        return result
    }
    
    /**
     * 应用时间调整并返回最终的时间戳
     */
    fun adjustTime(currentTimeMs: Long, userOffset: Long = 0, fileOffset: Long = 0): Long {
        // finalTime = currentTime + userOffset + fileOffset
        return currentTimeMs + userOffset + fileOffset
    }
}
