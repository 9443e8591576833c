/*
 * Fetches lyrics by trying several sources in a fixed order, returning the first result that has
 * some line split into more than one word and otherwise keeping the first line-level hit. It also
 * provides helpers that turn parsed tracks into LyricLine lists. Each fetch function hands a
 * Java-written suspend lambda to onIo, which runs it on the IO dispatcher. buildLyricLines slices
 * the orig, ts and roma tracks with sliceLines, then attaches translation and romanization by time
 * through alignLines and alignIndices. selectBestMatch, extractLyricLines and normalizeTitle are
 * standalone matching helpers that share no state.
 */
package app.lyrics

import android.util.Log
import app.lyrics2.LyricLine
import app.lyrics2.LyricWord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs

/** 解析器输出的歌词行 (时间可为空) */
typealias ParsedLine = LyricsLine

/** 平台搜索得到的候选歌曲 */
typealias SongCandidate = SongInfo

/**
 * 歌词获取：依次尝试各平台，优先返回逐字歌词，否则返回首个命中的行级歌词
 */
object LyricSource {

    /**
     * Holds the same string as the private TAG in MetadataEnrichment.kt, so both files log under
     * one tag.
     */
    private const val TAG = "LddcLyricSource"

    // ─── 主入口 ─────────────────────────────────────────────────────────────

    /**
     * 获取歌词主入口
     *
     * 流程：
     * 1. 依次向网易云 / QQ Music / 酷狗 获取歌词，命中逐字歌词立即返回
     * 2. 首个命中的行级歌词暂存，继续寻找逐字歌词
     * 3. 平台均无逐字歌词时再尝试回退来源
     */
    suspend fun fetchLyrics(
        title: String,
        artist: String,
        album: String,
        durationMs: Long
    ): List<LyricLine>? {
        // Holds only the first non-null line-level result; later line-level hits never replace it,
        // so source order decides which one survives.
        var fallbackLines: List<LyricLine>? = null

        // This list order is the priority order: the first source that returns word-split lines
        // wins, and later sources are not called.
        val fetchFunctions = listOf(
            ::fetchFromNetease,
            ::fetchFromQm,
            ::fetchFromKg
        )

        for (fetchFn in fetchFunctions) {
            // A null result means the source had nothing; an empty list is not null, so it fails
            // the word-timing check and can become the fallback.
            val result = fetchFn(title, artist, durationMs) ?: continue
            if (hasWordLevelTiming(result)) {
                Log.i(TAG, "逐字歌词命中: $title - $artist")
                return result
            }
            if (fallbackLines == null) {
                Log.i(TAG, "命中行级歌词, 暂存并继续寻找逐字: $title - $artist")
                fallbackLines = result
            }
        }

        // Reached only when no platform returned word-split lines.
        val lddcResult = withContext(Dispatchers.IO) {
            fetchFromLddc(title, artist, durationMs)
        }
        if (lddcResult != null) {
            // A word-split result from this source beats any stored platform result, but a
            // line-level one is kept only if no platform produced anything.
            if (hasWordLevelTiming(lddcResult)) return lddcResult
            if (fallbackLines == null) {
                fallbackLines = lddcResult
            }
        }

        if (fallbackLines == null) {
            Log.w(TAG, "所有平台获取歌词失败: $title - $artist")
        }
        // Null only when every source returned null.
        return fallbackLines
    }

    // ─── 各平台获取 ─────────────────────────────────────────────────────────
    // 函数体为 LyricSearchCoroutine / LyricSourceFetch 中对应的分支，在 IO 线程执行

    suspend fun fetchFromNetease(title: String, artist: String, durationMs: Long): List<LyricLine>? =
        onIo(LyricSearchCoroutine(title, artist, durationMs, null, 1))

    /**
     * Same shape as fetchFromNetease, differing only in the final integer handed to
     * LyricSearchCoroutine.
     */
    suspend fun fetchFromQm(title: String, artist: String, durationMs: Long): List<LyricLine>? =
        onIo(LyricSearchCoroutine(title, artist, durationMs, null, 2))

    suspend fun fetchFromKg(title: String, artist: String, durationMs: Long): List<LyricLine>? =
        onIo(LyricSearchCoroutine(title, artist, durationMs, null, 0))

    /** 回退来源 Lrclib */
    suspend fun fetchFromLddc(title: String, artist: String, durationMs: Long): List<LyricLine>? =
        onIo(LyricSourceFetch(title, artist, durationMs, null, 0))

    /** 翻译 / 罗马音元数据：Pair(翻译行, 罗马音行) */
    suspend fun fetchMetadataFromNetease(title: String, artist: String, durationMs: Long): Pair<List<LyricLine>, List<LyricLine>>? =
        onIo(LyricSourceFetch(title, artist, durationMs, null, 2))

    /**
     * The metadata fetchers reuse LyricSourceFetch with other final integers; the pair holds
     * translation lines first and romanization lines second, as enrichMetadata destructures it.
     */
    suspend fun fetchMetadataFromQm(title: String, artist: String, durationMs: Long): Pair<List<LyricLine>, List<LyricLine>>? =
        onIo(LyricSourceFetch(title, artist, durationMs, null, 3))

    suspend fun fetchMetadataFromKg(title: String, artist: String, durationMs: Long): Pair<List<LyricLine>, List<LyricLine>>? =
        onIo(LyricSourceFetch(title, artist, durationMs, null, 1))

    // The coroutine classes are suspend lambdas (SuspendLambda + Function2) written in Java.
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> onIo(block: Any): T = withContext(Dispatchers.IO, block as suspend CoroutineScope.() -> T)

    // ─── 内部工具 ─────────────────────────────────────────────────────────

    /**
     * 将 orig / ts / roma 轨道按 trimTime 截取后组装为 LyricLine 列表
     *
     * 翻译 (ts) 与罗马音 (roma) 按时间对齐到原文行；
     * 对应轨道缺失时该行的 translation / roman 为 null。
     * 文本为空白的行会被过滤掉。
     */
    @JvmStatic
    fun buildLyricLines(
        groups: Map<String, List<ParsedLine>>,
        trimTime: Long
    ): ArrayList<LyricLine>? {
        // Without an orig track there is nothing to attach translations to, so the whole build
        // returns null rather than an empty list.
        val orig = groups["orig"] ?: return null
        // trimTime is narrowed from Long to Int here, so values beyond Int range wrap before
        // slicing.
        val baseLines = orig.sliceLines(trimTime.toInt())
        if (baseLines.isEmpty()) return null

        // A missing ts or roma track leaves its slice null, which yields an empty index map and a
        // null translation or roman on every line.
        val tsLines = groups["ts"]?.sliceLines(trimTime.toInt())
        val romaLines = groups["roma"]?.sliceLines(trimTime.toInt())

        // 将原文行映射到翻译/罗马音行的索引
        val tsIndices = if (tsLines != null) alignLines(baseLines, tsLines) else emptyMap()
        val romaIndices = if (romaLines != null) alignLines(baseLines, romaLines) else emptyMap()

        // The index maps refer to positions in baseLines, so mapping must run over the full list
        // before blank lines are filtered out; filtering first would shift the indices.
        return baseLines.mapIndexed { index, baseLine ->
            val text = baseLine.words.joinToString("") { it.text }

            val words = baseLine.words.map {
                LyricWord(
                    it.start.toLong(),
                    it.end.toLong(),
                    it.text
                )
            }

            // A matched translation whose joined text is blank becomes null, for example a ts line
            // that holds only spaces.
            val tsText = tsIndices[index]?.let { tsLines?.get(it) }
                ?.words?.joinToString("") { it.text }
                ?.takeIf { it.isNotBlank() }

            val romaText = romaIndices[index]?.let { romaLines?.get(it) }
                ?.words?.joinToString("") { it.text }
                ?.takeIf { it.isNotBlank() }

            // The line time comes from the sliced line's start, while each word keeps its own
            // start and end.
            LyricLine(
                baseLine.start.toLong(),
                text,
                words,
                tsText,
                romaText
            )
        }.filterNotTo(ArrayList()) { it.text.isBlank() }
    }

    /**
     * 将原文歌词行映射到目标歌词行的索引对应表
     *
     * 对于原文中的每一行，寻找目标歌词中时间最接近的行。
     * 利用时间有序性跳过已匹配区域；最大允许时间差 3000ms。
     */
    fun alignIndices(
        baseLines: List<LyricLine>,
        targetLines: List<LyricLine>
    ): LinkedHashMap<Int, Int> {
        // LinkedHashMap keeps base-line order, and base lines with no target within range are
        // simply absent.
        val indexMap = LinkedHashMap<Int, Int>()
        // The search for each base line starts at the previous match, so matches never move
        // backwards and two base lines can share one target index.
        var lastMatchIndex = 0

        for (i in baseLines.indices) {
            var bestMatchIdx = -1
            var bestDiff = Long.MAX_VALUE

            for (j in lastMatchIndex until targetLines.size) {
                val diff = abs(targetLines[j].time - baseLines[i].time)
                // Once the distance grows and the target is already past the base time, later
                // targets are taken to be further away, so the scan ends early.
                if (diff > bestDiff) {
                    // 时间戳单调递增，继续扫描只会远离
                    if (targetLines[j].time > baseLines[i].time) break
                }
                // Strict less-than keeps the earliest of equally close targets; for example, base
                // 5000 with targets 4000 and 6000 picks 4000.
                if (diff < bestDiff) {
                    bestDiff = diff
                    bestMatchIdx = j
                }
            }

            // For example, base 10000 with nearest target 12500 gives a diff of 2500 and matches;
            // a nearest target at 13500 gives 3500 and leaves the line unmatched, with
            // lastMatchIndex unchanged.
            if (bestMatchIdx >= 0 && bestDiff <= 3000L) {
                indexMap[i] = bestMatchIdx
                lastMatchIndex = bestMatchIdx
            }
        }
        return indexMap
    }

    /** 截取后的歌词行按时间对齐 (见 alignIndices) */
    private fun alignLines(baseLines: ArrayList<FSLyricsLine>, targetLines: ArrayList<FSLyricsLine>): Map<Int, Int> =
        alignIndices(toPlainLyricLines(baseLines), toPlainLyricLines(targetLines))

    /**
     * 将解析后的歌词行转换为仅含行文本的 LyricLine 列表 (无词级时序)
     */
    @JvmStatic
    fun toPlainLyricLines(lines: ArrayList<FSLyricsLine>): ArrayList<LyricLine> {
        // Each line's text is its words joined with no separator and its time is its start, while
        // words, translation and roman stay empty, so only time and text feed alignment.
        return lines.mapTo(ArrayList<LyricLine>(lines.size)) { line ->
            LyricLine(
                line.start.toLong(),
                line.words.joinToString("") { it.text },
                emptyList(),
                null,
                null
            )
        }
    }

    // ─── 歌曲匹配 ────────────────────────────────────────────────────────

    /**
     * 解析歌词文本并取第一组歌词行
     * @return 歌词行列表，为空时返回 null
     */
    @JvmStatic
    fun extractLyricLines(text: String): List<ParsedLine>? {
        // Only the first group of the parser's second component is used, and any further groups
        // are ignored.
        val lines = LrcParser.parseLrc(text).second.firstOrNull()
        return if (!lines.isNullOrEmpty()) lines else null
    }

    /**
     * 从候选中选择最佳匹配
     *
     * 时长未知时按标题匹配 (忽略大小写)，否则取时长最接近者，容错 4 秒。
     */
    @JvmStatic
    fun selectBestMatch(
        candidates: List<SongCandidate>,
        title: String,
        durationMs: Long
    ): SongCandidate? {
        if (candidates.isEmpty()) return null
        // A non-positive duration is treated as unknown, so matching falls back to a
        // case-insensitive compare against the trimmed title and, failing that, to the first
        // candidate.
        if (durationMs <= 0L) {
            return candidates.firstOrNull { it.title.equals(title.trim(), ignoreCase = true) }
                ?: candidates.firstOrNull()
        }
        // For example, with a target of 200000 ms and candidates at 198500 and 205000, 198500 is
        // closest at 1500 ms and is accepted; if the closest were 5000 ms off, null is returned.
        val best = candidates.minByOrNull { abs(it.durationMs - durationMs) }
        return if (best != null && abs(best.durationMs - durationMs) <= 4000L) best else null
    }

    /**
     * 检测歌词是否含词级时序
     *
     * 只要任一行有 >= 2 个词即视为词级歌词。
     */
    fun hasWordLevelTiming(results: List<LyricLine>): Boolean {
        // Counts words, not timing values: any line split into two or more words qualifies.
        return results.any { it.words.size > 1 }
    }

    // ─── 标题归一化 ───────────────────────────────────────────────────────

    /**
     * 标题归一化: 小写 → 去空格 → 去括号 → 去连字符和下划线
     */
    @JvmStatic
    fun normalizeTitle(title: String): String {
        // Only the parenthesis characters are removed, not their content; for example, "Song
        // (Live)-Ver" becomes "songlivever".
        return title.lowercase()
            .replace(" ", "")
            .replace("\u3000", "")
            .replace("(", "")
            .replace(")", "")
            .replace("（", "")
            .replace("）", "")
            .replace("-", "")
            .replace("_", "")
    }
}

/** 按时长截取并补齐结束时间 (LyricsUtils.applyDuration)，trimTime 为 0 时不截取 */
private fun List<ParsedLine>.sliceLines(trimTime: Int): ArrayList<FSLyricsLine> =
    LyricsUtils.applyDuration(this, trimTime)
