/*
 * Re-runs a song search when the playing version's duration looks abnormal, and switches playback
 * if a clearly longer copy of the same track turns up. The suspend run waits on a latch for the
 * callback-based search. It then checks up to 12 candidates, refreshing short netease durations
 * before comparing. With no match, netease songs fall back to an outer link; other outcomes only
 * log.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.evvolia.app.MusicManager
import com.evvolia.app.api.SongSearchClient
import com.evvolia.app.api.HostConfig
import com.evvolia.app.model.Song
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * 异常时长重搜，找到更长版本时交 MusicManager 切换播放。
 */
class LongerVersionSearch(
    private val query: String,
    private val originalDurationMs: Long,
    private val manager: MusicManager,
    private val song: Song,
) {
    suspend fun run() {
        try {
            var foundCandidates: List<Song>? = null
            var searchError: String? = null
            // The latch turns the callback search into sequential code, blocking this thread for
            // up to 15 seconds.
            val latch = CountDownLatch(1)

            SongSearchClient().search(query, { candidates, error ->
                foundCandidates = candidates
                searchError = error
                latch.countDown()
            }, false, 30)

            // The await result is ignored, so a timeout with no callback leaves foundCandidates
            // null and is handled as an empty result.
            latch.await(15, TimeUnit.SECONDS)

            val candidates = foundCandidates
            if (candidates.isNullOrEmpty()) {
                Log.w("MusicManager", "重搜无结果${searchError?.let { "($it)" } ?: ""}，保持原版本播放")
                return
            }

            // Integer division truncates, e.g. 95500 ms gives 95 s.
            val originalDurationSec = originalDurationMs / 1000
            val rawId = manager.rawIdOf(song)
            // A match needs the same source, the same non-empty raw id, and a duration over 1.5
            // times the original and over 90 s. For example, a 100 s original needs more than 150
            // s.
            val pick = candidates.take(12).map { cand ->
                var dur = cand.duration
                // For netease, listed durations of 1–179 s are re-fetched; a non-positive result
                // keeps the listed value.
                if (cand.source == "netease" && dur in 1..179) {
                    val real = manager.fetchNeteaseDurationSec(cand)
                    if (real > 0) dur = real
                }
                cand to dur
            }.firstOrNull { (cand, dur) ->
                song.source == cand.source && rawId.isNotEmpty() && manager.rawIdOf(cand) == rawId && dur > originalDurationSec * 1.5 && dur > 90
            }

            if (pick == null) {
                // 网易歌有 rawId 时改用官方外链播放
                if (song.source == "netease" && rawId.isNotEmpty()) {
                    val outerUrl = HostConfig.url("https://music.163.com/song/media/outer/url?id=$rawId.mp3")
                    Log.i("MusicManager", "重搜无更长候选, 尝试网易云官方外链兜底: $rawId")
                    // Posted to the main looper so the manager call runs on the main thread.
                    Handler(Looper.getMainLooper()).post { manager.rebindPlayableUrl(song, outerUrl) }
                } else {
                    Log.i("MusicManager", "重搜未找到明显更长的版本（当前${originalDurationSec}s），保持原版本播放")
                }
                return
            }
            val longerSong = pick.first

            Log.i("MusicManager", "重搜找到更长版本: ${longerSong.name} - ${longerSong.artist} (${longerSong.duration}s > 当前${originalDurationSec}s)，切换播放")
            Handler(Looper.getMainLooper()).post { manager.switchFallbackVersion(longerSong, song) }
        } catch (e: Exception) {
            Log.e("MusicManager", "异常时长重搜失败", e)
        }
    }
}
