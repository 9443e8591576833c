/*
 * Runs one of four suspend jobs chosen by variant, reading its input from captured cast to the
 * type that branch needs. Variant 0 waits, then starts a background download of favorite songs
 * that are not yet downloaded. Variant 1 passes label to a callback, variant 2 fills in favorite
 * covers, and any other value updates the playback position every second. The cover routine tries
 * each song through a chain of HTTP lookups, where a later step may replace the URL an earlier one
 * found. It then writes the results into the favorites cache under the manager's lock, and saves
 * and notifies once at the end.
 */
package app.ui

import com.evvolia.app.AuthManager
import com.evvolia.app.DownloadManager
import com.evvolia.app.FavoriteManager
import com.evvolia.app.MediaNotificationService
import com.evvolia.app.api.HostConfig
import com.evvolia.app.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * captured must match the type its branch casts to, or that cast throws ClassCastException when
 * the branch runs.
 */
class SuspendTask(
    private val variant: Int,
    private var label: Int,
    private val captured: Any?,
) {
    /**
     * Suspends for as long as the chosen branch does; the else branch does not return on its own.
     */
    suspend fun run() {
        when (variant) {
            0 -> {
                // 延迟 5 秒后自动下载尚未下载的收藏歌曲
                delay(5000L)
                // The cast runs after the delay, so a wrong captured type fails only five seconds
                // after start.
                val autoDownload = captured as AutoDownloadManager
                if (!AuthManager.getInstance().isLoggedIn()) {
                    Logger.d("AutoDownloadManager", "用户未登录，跳过自动下载")
                } else {
                    val favoriteSongs = FavoriteManager.getInstance().getFavoriteSongs()
                    if (favoriteSongs.isEmpty()) {
                        Logger.d("AutoDownloadManager", "收藏列表为空，跳过自动下载")
                    } else {
                        val downloadManager = DownloadManager.getInstance()
                        // Each favorite is checked one at a time, and pending keeps the order of
                        // the favorites list.
                        val pending = favoriteSongs.filter { !downloadManager.isSongDownloaded(it) }
                        if (pending.isEmpty()) {
                            Logger.d("AutoDownloadManager", "所有收藏歌曲已下载，跳过自动下载")
                        } else {
                            Logger.i("AutoDownloadManager", "开始自动下载 ${pending.size} 首收藏歌曲")
                            // Launching on the manager's own scope and storing the Job means run
                            // returns right after the launch, not when the downloads finish.
                            autoDownload.downloadJob = autoDownload.scope.launch(Dispatchers.IO) {
                                autoDownload.downloadSongs(pending, downloadManager)
                            }
                        }
                    }
                }
            }
            1 -> {
                // 回调传入的整数值
                (captured as kotlin.jvm.functions.Function1<Int, Unit>?)?.invoke(label)
            }
            2 -> {
                // 补全缺失封面
                fillFavoriteCovers(captured as FavoriteManager)
            }
            else -> {
                // 每秒更新播放进度
                val svc = captured as MediaNotificationService
                // The loop ends only when the coroutine is cancelled, which delay honours; it
                // still wakes every second while paused or when no song is set.
                while (true) {
                    if (svc.isPlaying && svc.currentSong != null) {
                        svc.updatePlaybackPosition()
                    }
                    delay(1000L)
                }
            }
        }
    }

    // ── variant 2 实现：补全收藏封面 ──────────────────────────────────
    private suspend fun fillFavoriteCovers(m: FavoriteManager) {
        // The matching songs are copied under m's lock, so the slow network work below runs
        // without holding it.
        val needFix = synchronized(m) {
            m.cachedFavorites.filter {
                // A cover is picked if it is empty, or if it has a size param but lacks the ezm=1
                // marker. The write-back adds it, so a cover fixed here is not picked again on
                // a later run.
                it.cover.isEmpty() || (it.cover.contains("?param=") && !it.cover.contains("ezm=1"))
            }.toMutableList()
        }
        if (needFix.isEmpty()) return
        Logger.d("FavoriteManager", "开始补全封面，共${needFix.size}首")
        var anyFixed = false

        // Songs are handled one after another, each with up to five requests that have 5 s connect
        // and 6 s read timeouts.
        for (song in needFix) {
            var fixed = ""

            // ── QQ 歌曲：picId → QQ 封面直链 ──
            if ((song.source == "qq" || song.id.startsWith("qq_")) && song.picId.isNotEmpty()) {
                fixed = "https://y.gtimg.cn/music/photo_new/T002R300x300M000${song.picId}.jpg"
                synchronized(m) {
                    val idx = m.cachedFavorites.indexOfFirst { it.id == song.id }
                    // The index is looked up again because the cache may have changed since the
                    // snapshot. The write happens only if the cover is still empty, so a QQ song
                    // picked for a param without the marker keeps its cover.
                    if (idx != -1 && m.cachedFavorites[idx].cover.isEmpty()) {
                        m.cachedFavorites[idx] = m.cachedFavorites[idx].copy(cover = fixed)
                        anyFixed = true
                        Logger.d("FavoriteManager", "QQ 封面补全: ${song.name}")
                    }
                }
                continue
            }

            // ── 网易云歌曲：多级兜底 ──
            val neteaseId = if (song.id.startsWith("netease_")) song.id.removePrefix("netease_") else song.id
            var picUrl = ""

            // 第1级：官方 song/detail API，再用专辑接口取封面
            try {
                // %5B and %5D are the percent-encoded square brackets, so the ids parameter is a
                // one-element array.
                val conn = (java.net.URL(HostConfig.url("https://music.163.com/api/song/detail?ids=%5B${neteaseId}%5D"))
                    .openConnection() as java.net.HttpURLConnection).apply {
                    requestMethod = "GET"; connectTimeout = 5000; readTimeout = 6000
                    setRequestProperty("User-Agent", "Mozilla/5.0")
                    setRequestProperty("Referer", "https://music.163.com/")
                }
                // On a non-200 reply the body is not read and picUrl stays empty for this step.
                if (conn.responseCode == 200) {
                    val resp = conn.inputStream.bufferedReader().use { it.readText() }; conn.disconnect()
                    val json = org.json.JSONObject(resp)
                    val arr = json.optJSONArray("songs")
                    if (arr != null && arr.length() > 0) {
                        val album = arr.getJSONObject(0).optJSONObject("album")
                        // The album picUrl from song/detail is kept as the fallback; the album
                        // lookup below replaces it only with a non-empty value.
                        picUrl = album?.optString("picUrl", "") ?: ""
                        val albumId = album?.optLong("id", 0L) ?: 0L
                        if (albumId > 0L) {
                            try {
                                val albumConn = (java.net.URL(HostConfig.url("https://music.163.com/api/v1/album/$albumId"))
                                    .openConnection() as java.net.HttpURLConnection).apply {
                                    requestMethod = "GET"; connectTimeout = 5000; readTimeout = 6000
                                    setRequestProperty("User-Agent", "Mozilla/5.0")
                                    setRequestProperty("Referer", "https://music.163.com/")
                                }
                                if (albumConn.responseCode == 200) {
                                    val albumResp = albumConn.inputStream.bufferedReader().use { it.readText() }
                                    albumConn.disconnect()
                                    val albumPic = org.json.JSONObject(albumResp).optJSONObject("album")
                                        ?.optString("picUrl", "")
                                    if (!albumPic.isNullOrEmpty()) picUrl = albumPic
                                } else albumConn.disconnect()
                            } catch (e: Exception) {
                                // 专辑接口失败时沿用 song/detail 的封面
                            }
                        }
                    }
                } else conn.disconnect()
            } catch (e: Exception) {
                // Any failure here, network or JSON, is logged, and the next step still runs with
                // whatever picUrl holds.
                Logger.e("FavoriteManager", "song/detail失败: ${song.name}", e)
            }

            // 第2级：og:image
            try {
                // This step runs even if step 1 succeeded, and a match here overwrites step 1's
                // URL.
                val ogConn = (java.net.URL(HostConfig.url("https://music.163.com/song?id=$neteaseId"))
                    .openConnection() as java.net.HttpURLConnection).apply {
                    requestMethod = "GET"; connectTimeout = 5000; readTimeout = 6000
                    setRequestProperty("User-Agent", "Mozilla/5.0")
                    setRequestProperty("Referer", "https://music.163.com/")
                }
                if (ogConn.responseCode == 200) {
                    val html = ogConn.inputStream.bufferedReader().use { it.readText() }; ogConn.disconnect()
                    java.util.regex.Pattern.compile("og:image\"[^>]*content=\"([^\"]+)\"").matcher(html).let {
                        if (it.find()) {
                            val og = it.group(1)
                            if (!og.isNullOrEmpty()) {
                                picUrl = if (og.startsWith("http://")) "https://${og.substring(7)}" else og
                                Logger.d("FavoriteManager", "ogPic: ${song.name} -> ${og.take(80)}")
                            }
                        }
                    }
                } else ogConn.disconnect()
            } catch (e: Exception) {
                Logger.d("FavoriteManager", "ogFail: ${song.name} ${e.message}")
            }

            // 第3级：iTunes 封面兜底（专治裸 ID 封面）
            val coverFileName = picUrl.substringAfterLast("/").substringBefore("?").substringBefore(".")
            val isBareIdCover = picUrl.contains("music.126.net") && coverFileName.length in 1..12
            if (isBareIdCover) {
                try {
                    // URLEncoder uses form encoding, so the space between name and artist becomes
                    // "+".
                    val searchQuery = java.net.URLEncoder.encode("${song.name} ${song.artist}", "UTF-8")
                    val conn = (java.net.URL(HostConfig.url(
                        "https://itunes.apple.com/search?term=${searchQuery}&entity=song&limit=3&country=us"
                    )).openConnection() as java.net.HttpURLConnection).apply {
                        requestMethod = "GET"; connectTimeout = 5000; readTimeout = 6000
                        setRequestProperty("User-Agent", "Mozilla/5.0")
                    }
                    if (conn.responseCode == 200) {
                        val resp = conn.inputStream.bufferedReader().use { it.readText() }; conn.disconnect()
                        val json = org.json.JSONObject(resp)
                        val results = json.optJSONArray("results")
                        var artUrl = ""
                        if (results != null) {
                            for (i in 0 until results.length()) {
                                val track = results.getJSONObject(i)
                                // An exact title match is preferred. If there is none, the check below
                                // falls back to the first result.
                                if (track.optString("trackName") == song.name) {
                                    artUrl = track.optString("artworkUrl100", ""); break
                                }
                            }
                            // Runs only when no result's trackName equalled song.name exactly.
                            if (artUrl.isEmpty() && results.length() > 0)
                                artUrl = results.getJSONObject(0).optString("artworkUrl100", "")
                        }
                        if (artUrl.isNotEmpty()) {
                            // "100x100" in the URL is replaced, e.g. ".../100x100bb.jpg" becomes
                            // ".../300x300bb.jpg"; without it the URL is kept unchanged.
                            picUrl = artUrl.replace("100x100", "300x300")
                            Logger.d("FavoriteManager", "iTunes 封面兜底: ${song.name}")
                        }
                    } else conn.disconnect()
                } catch (e: Exception) {
                    // 失败时继续尝试下一级
                }
            }

            // 第4级：酷狗封面兜底（仍为裸 ID 封面时）
            val kugouFileName = picUrl.substringAfterLast("/").substringBefore("?").substringBefore(".")
            if (picUrl.contains("music.126.net") && kugouFileName.length in 1..12) {
                try {
                    val searchQuery = java.net.URLEncoder.encode("${song.name} ${song.artist}", "UTF-8")
                    val conn = (java.net.URL(HostConfig.url(
                        "https://songsearch.kugou.com/song_search_v2?keyword=${searchQuery}&page=1&pagesize=3"
                    )).openConnection() as java.net.HttpURLConnection).apply {
                        requestMethod = "GET"; connectTimeout = 5000; readTimeout = 6000
                        setRequestProperty("User-Agent", "Mozilla/5.0")
                    }
                    if (conn.responseCode == 200) {
                        val resp = conn.inputStream.bufferedReader().use { it.readText() }; conn.disconnect()
                        // getJSONObject throws if "data" is missing; the catch below then keeps
                        // the current picUrl.
                        val lists = org.json.JSONObject(resp).getJSONObject("data").optJSONArray("lists")
                        var fileHash = ""
                        if (lists != null) {
                            for (i in 0 until lists.length()) {
                                val item = lists.getJSONObject(i)
                                if (item.optString("SongName") == song.name) {
                                    fileHash = item.optString("FileHash", ""); break
                                }
                            }
                            // As in step 3, the first item is used when no SongName matches
                            // exactly.
                            if (fileHash.isEmpty() && lists.length() > 0)
                                fileHash = lists.getJSONObject(0).optString("FileHash", "")
                        }
                        if (fileHash.isNotEmpty()) {
                            // The picked FileHash becomes the file name of the image URL.
                            picUrl = "https://imge.kugou.com/stdmusic/400/${fileHash}.jpg"
                            Logger.d("FavoriteManager", "酷狗封面兜底: ${song.name}")
                        }
                    } else conn.disconnect()
                } catch (e: Exception) {
                    // 失败时保留已有封面
                }
            }

            // 写回缓存
            if (picUrl.isNotEmpty()) {
                fixed = if (picUrl.contains("?")) "$picUrl&ezm=1" else "$picUrl?param=300y300&ezm=1"
                synchronized(m) {
                    val idx = m.cachedFavorites.indexOfFirst { it.id == song.id }
                    // If the song was removed from favorites during the lookups, its result is
                    // dropped, though anyFixed is still set below.
                    if (idx != -1) {
                        m.cachedFavorites[idx] = m.cachedFavorites[idx].copy(cover = fixed)
                    }
                }
                Logger.d("FavoriteManager", "补全封面: ${song.name}")
                anyFixed = true
            }
        }

        // Saving happens once after all songs, and only if some cover was written.
        if (anyFixed) {
            m.saveLocalFavorites()
            // Listeners are told on Main after saving.
            withContext(Dispatchers.Main) { m.notifyListeners() }
        }
    }
}
