/*
 * Adds translation and romanization text to lyric lines that have none, querying LyricSource's
 * metadata fetchers one at a time in list order and stopping at the first that changes any line.
 * Each fetched pair is aligned to the input lines with LyricSource.alignIndices, so text lands on
 * the input line nearest in time, within 3000 ms. Returns null when the input is empty, already
 * carries either kind of text, or no source yields a usable change.
 */
package app.lyrics

import android.util.Log
import app.lyrics2.LyricLine
import kotlinx.coroutines.coroutineScope

private const val TAG = "LddcLyricSource"

/**
 * 为所有已获取的歌词补充翻译和罗马音元数据。
 *
 * 补充优先级为：网易云 > QQ Music > 酷狗。已有翻译/音译的歌词跳过。
 *
 * 每个平台独立查询，补全完成后立即返回，不等待低优先级平台。
 *
 * @param tracks 需要补充元数据的歌词行列表
 * @param title 歌曲名
 * @param artist 艺术家
 * @param durationMs 歌曲时长（毫秒）
 * @return 补充了翻译/罗马音的歌词行列表，或找不到时返回 null
 */
suspend fun enrichMetadata(
    tracks: List<LyricLine>,
    title: String,
    artist: String,
    durationMs: Long,
): List<LyricLine>? = coroutineScope {
    if (tracks.isEmpty()) return@coroutineScope null

    // 任一行已有翻译或音译时不再补充
    val hasTranslation = tracks.any { !it.translation.isNullOrBlank() }
    val hasRomanization = tracks.any { !it.roman.isNullOrBlank() }
    // Existing text of either kind blocks both, so lines that have a translation but no
    // romanization are never given romanization.
    if (hasTranslation || hasRomanization) return@coroutineScope null

    val enrichFunctions = listOf(
        LyricSource::fetchMetadataFromNetease,
        LyricSource::fetchMetadataFromQm,
        LyricSource::fetchMetadataFromKg,
    )

    for (enrichFn in enrichFunctions) {
        val metaResult = enrichFn(title, artist, durationMs) ?: continue
        val (tsTracks, romaTracks) = metaResult
        // A source that returns two empty lists is skipped just like a null one, so the next
        // source gets a try.
        if (tsTracks.isEmpty() && romaTracks.isEmpty()) continue

        val mergedMap = if (tsTracks.isNotEmpty()) LyricSource.alignIndices(tracks, tsTracks) else emptyMap()
        val romaMap = if (romaTracks.isNotEmpty()) LyricSource.alignIndices(tracks, romaTracks) else emptyMap()

        var changed = false
        // Lines without a match stay as the same object; changed records whether any line got new
        // text, so a source whose every match is blank leaves changed false and the loop moves on.
        val enriched = tracks.mapIndexed { index, track ->
            val newTranslation = mergedMap[index]?.let { tsTracks[it].text }?.takeIf { !it.isBlank() }
            val newRoman = romaMap[index]?.let { romaTracks[it].text }?.takeIf { !it.isBlank() }
            if (newTranslation != null || newRoman != null) {
                val hasExisting = !track.translation.isNullOrBlank() && !track.roman.isNullOrBlank()
                if (!hasExisting) {
                    changed = true
                    // Mask 5 keeps the line's time and words.
                    LyricLine.copy(
                        track, 0L, null,
                        track.translation ?: newTranslation,
                        track.roman ?: newRoman, 5
                    )
                } else track
            } else track
        }

        if (changed) {
            Log.i(TAG, "补充元数据成功: $title - $artist (ts=${tsTracks.size}, roma=${romaTracks.size})")
            return@coroutineScope enriched
        }
    }

    Log.i(TAG, "平台无翻译/罗马音元数据: $title - $artist")
    null
}
