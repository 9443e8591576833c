package app.music

import android.content.Context
import android.util.SparseBooleanArray
import androidx.media3.common.util.Assertions
import com.evvolia.app.api.HostConfig
import com.evvolia.app.util.Logger
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.random.Random
import app.ui.VersionInfo
import app.ui.AppUpdateManager
import app.ui.VersionCheckListener
import app.lyrics.EncodeFunction
import app.lyrics.LyricsLine
import app.lyrics.LyricsParser
import app.lyrics.LyricsUtils
import app.lyrics.ParsedLyrics
import app.lyrics.SongInfo

/**
 * QQ 音乐 API 请求包装器
 */
class QqMusicClient : VersionCheckListener {
    @JvmField
    var built: Boolean = false

    // -----------------------------------------------------------------------
    // 字段
    // -----------------------------------------------------------------------

    @JvmField
    val target: Any?

    constructor(i1: Int) {
        // Only mode 3 gets a mutable map of request fields. requestApi and loadSession cast target
        // to a map, so they work only on instances built this way. Other modes get a
        // SparseBooleanArray for markIndex.
        if (i1 == 3) {
            val ct = "11"
            val cv = "1003006"
            val v = "1003006"
            val osVer = "15"                    // 操作系统版本
            val phonetype = "24122RKC7C"        // 手机型号
            val osBuild = listOf("5", "4", "2").random()
            val rom = "Redmi/miro/miro:15/AE3A.240806.005/OS2.0.10${osBuild}.0.VOMCNXM:user/release-keys"
            target = mutableMapOf(
                "ct" to ct,
                "cv" to cv,
                "v" to v,
                "os_ver" to osVer,
                "phonetype" to phonetype,
                "rom" to rom,
                "tmeAppID" to "YOUR_TME_APP_ID",
                "nettype" to "NETWORK_WIFI",
                "udid" to "0"
            )
        } else {
            target = SparseBooleanArray()
        }
    }

    constructor(target: Any?, built: Boolean) {
        this.target = target
        this.built = built
    }

    constructor(built: Boolean, target: AppUpdateManager) {
        this.built = built
        this.target = target
    }

    companion object {

        @JvmStatic
        @Throws(JSONException::class)
        fun searchSongs(n: QqMusicClient, keyword: String): List<SongInfo> {
            // 随机生成搜索 ID
            val high = Random.nextInt(1, 21) * 18014398509481984L
            val mid = Random.nextInt(0, 4194305) * 4294967296L + high
            val searchId = (System.currentTimeMillis() % 86400000L + mid).toString()
            val data = n.requestApi(
                "DoSearchForQQMusicLite",
                "music.search.SearchCgiService",
                mapOf(
                    "search_id" to searchId,
                    "remoteplace" to "search.android.keyboard",
                    "query" to keyword,
                    "search_type" to 0,
                    "num_per_page" to 20,
                    "page_num" to 1,
                    "highlight" to 0,
                    "nqc_flag" to 0,
                    "page_id" to 1,
                    "grp" to 1
                )
            ).optJSONObject("body")
            // A missing body or item_song yields an empty list rather than an error; API error
            // codes have already thrown inside requestApi.
            val itemSong = data?.optJSONArray("item_song") ?: return emptyList()
            return ArrayList<SongInfo>().apply {
                repeat(itemSong.length()) { i ->
                    val item = itemSong.getJSONObject(i)
                    // Empty singer names are dropped before joining, so "A", "", "B" becomes
                    // "A/B". A missing array gives "".
                    val singers = item.optJSONArray("singer")
                        ?.let { arr ->
                            List(arr.length()) { index ->
                                arr.getJSONObject(index).optString("name")
                            }
                                .filter { it.isNotEmpty() }
                                .joinToString("/")
                        }
                        ?: ""
                    // interval is in seconds and is stored as milliseconds, e.g. 215 becomes
                    // 215000. A missing album gives a null album name.
                    add(
                        SongInfo(
                            item.optString("id"),
                            item.optString("title"),
                            singers,
                            item.optJSONObject("album")?.optString("name"),
                            item.optInt("interval") * 1000,
                            false,
                            null
                        )
                    )
                }
            }
        }

    }
    // -----------------------------------------------------------------------
    // 公开方法
    // -----------------------------------------------------------------------

    fun markIndex(index: Int) {
        Assertions.checkState(!built)
        (target as SparseBooleanArray).append(index, true)
    }

    /**
     * 发送 API 请求
     */
    fun requestApi(
        method: String,
        module: String,
        param: Map<String, Any?>,
    ): JSONObject {
        // GetSession is excluded because loadSession itself calls requestApi before built is set.
        // Without this it would recurse forever.
        if (!built && method != "GetSession") loadSession()
        val requestBody = JSONObject().apply {
            // The comm block is the target map, so after loadSession every request also carries
            // uid, sid and userip.
            put("comm", JSONObject(target as Map<*, *>))
            put("request", JSONObject().apply {
                put("method", method)
                put("module", module)
                put("param", JSONObject(param))
            })
        }.toString()
        val con = URL(HostConfig.url("https://u.y.qq.com/cgi-bin/musicu.fcg")).openConnection() as HttpURLConnection
        con.apply {
            requestMethod = "POST"
            connectTimeout = 10_000
            readTimeout = 15_000
            doOutput = true

            setRequestProperty("cookie", "tmeLoginType=-1;")
            setRequestProperty("content-type", "application/json")
            setRequestProperty("user-agent", "okhttp/3.14.9")
        }
        try {
            con.outputStream.use { it.write(requestBody.toByteArray(Charsets.UTF_8)) }
            // A non-2xx status makes inputStream throw IOException. The finally block still
            // disconnects.
            val text = con.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val raw = JSONObject(text)
            // A missing code counts as -1 and fails the check, which throws IllegalStateException.
            // The message shows the top-level code when it is non-zero, otherwise the inner one.
            val requestCode = raw.optInt("code", -1)
            val requestCode2 = raw.optJSONObject("request")?.optInt("code", -1) ?: -1
            check(requestCode == 0 && requestCode2 == 0) {
                "qm API 错误, 错误码:${if (requestCode != 0) requestCode else requestCode2}"
            }
            return raw.getJSONObject("request").getJSONObject("data")
        } finally {
            con.disconnect()
        }
    }

    @Throws(JSONException::class)
    fun loadSession() {
        // built is set only after the session fields are stored. If GetSession throws, the next
        // request tries again.
        if (built) return
        val data = requestApi(
            "GetSession", "music.getSession.session",
            mapOf(
                "caller" to 0,
                "uid" to "0",
                "vkey" to 0
            )
        ).getJSONObject("session")
        (target as MutableMap<String, String>).apply {
            put("uid", data.optString("uid"))
            put("sid", data.optString("sid"))
            put("userip", data.optString("userip"))
        }
        built = true
    }

    fun getLyric(song: SongInfo): ParsedLyrics {
        val duration = song.durationMs
        val title = song.title
        val id = song.id
        // Breaking any of these throws IllegalArgumentException. id.toInt() below also throws
        // NumberFormatException for a non-numeric id.
        require(id.isNotEmpty() && title.isNotEmpty() && song.album != null && duration > 0) { "缺少必要参数" }
        val jsonObj = requestApi(
            "GetPlayLyricInfo",
            "music.musichallSong.PlayLyricInfo",
            mapOf(
                "albumName" to EncodeFunction.base64Encode.invoke(song.album),
                "crypt" to 1,
                "ct" to 19,
                "cv" to 2111,
                "interval" to duration / 1000,
                "lrc_t" to 0,
                "qrc" to 1,
                "qrc_t" to 0,
                "roma" to 1,
                "roma_t" to 0,
                "singerName" to EncodeFunction.base64Encode.invoke(song.artist),
                "songID" to id.toInt(),
                "songName" to EncodeFunction.base64Encode.invoke(title),
                "trans" to 1,
                "trans_t" to 0,
                "type" to 0
            )
        )
        val lyricContainer = mutableMapOf<String, List<LyricsLine>>()
        var originalLyric: Map<String, String> = emptyMap()

        listOf("orig" to "lyric", "ts" to "trans", "roma" to "roma").forEach { (type, key) ->
            val content = jsonObj.optString(key)
            // The original lyric prefers qrc_t and falls back to lrc_t only when qrc_t is exactly
            // "0". A missing qrc_t reads as "", which is not "0", so it is used as is.
            val time = if (key == "lyric") {
                if (jsonObj.optString("qrc_t") != "0") jsonObj.optString("qrc_t") else jsonObj.optString("lrc_t")
            } else jsonObj.optString("${key}_t")

            // A type whose content is empty or whose timestamp is "0" is left out of the
            // container.
            if (content.isNotEmpty() && time != "0") {
                // 解析失败时跳过该类型歌词
                try {
                    val (meta, lyrics) = LyricsParser.parseLyrics(LyricsUtils.decryptLyric(content))
                    if (type == "orig") originalLyric = meta
                    lyricContainer[type] = lyrics
                } catch (e: Exception) {
                }
            }
        }
        // Metadata comes only from the original lyric and stays empty if that lyric is absent or
        // fails to parse.
        return ParsedLyrics(originalLyric, lyricContainer)
    }

    fun isBuilt() = this.built

    override fun onVersionChecked(
        info: VersionInfo, hasUpdate: Boolean, gap: Int, forceUpdate: Boolean
    ) {
        Logger.i(
            "AppUpdateManager",
            "版本检查完成 - hasUpdate: $hasUpdate, gap: $gap, auto: $built, force: $forceUpdate"
        )
        (target as AppUpdateManager).run {
            val handler = mainHandler
            val context: Context = appContext
            val sp = context.getSharedPreferences(
                "evvolia_app_update",
                Context.MODE_PRIVATE
            )
            // The check time is saved before branching, so both outcomes count as a completed
            // check. apply() writes asynchronously.
            sp.edit()
                .putLong(
                    "last_check_time",
                    System.currentTimeMillis()
                )
                .apply()
            if (!hasUpdate) {
                handler.post { clearDownloadedApk() }
                return
            }
            handler.post { onUpdateAvailable(info, gap) }
            // Here built marks an automatic check. The silent download starts on the calling
            // thread, not through the handler.
            if (built && isAutoUpdateEnabled()) startSilentDownload(info)
        }
    }

    override fun onError(message: String) {
        Logger.e("AppUpdateManager", "版本检查失败: $message")
        val manager = target as AppUpdateManager
        manager.mainHandler.post { manager.onUpdateError(message) }
    }

    fun isRtl(sequence: CharSequence?, count: Int): Boolean {
        // Throws when count exceeds the sequence length, is negative, or the sequence is null.
        if (sequence == null || count < 0 || sequence.length - count < 0) {
            throw IllegalArgumentException()
        }
        // A null target skips the scan and returns isBuilt().
        if (target == null) return isBuilt()
        // 以第一个强方向字符为准: 0 = 从右到左, 1 = 从左到右, 2 = 未确定
        var state = 2
        var i = 0
        // Only the first count characters are scanned, and the scan stops at the first strong
        // character. For example, "12ab" gives false at 'a', because digits are not strong.
        // All-neutral or empty input falls back to isBuilt().
        while (i < count && state == 2) {
            state = when (Character.getDirectionality(sequence[i])) {
                Character.DIRECTIONALITY_LEFT_TO_RIGHT,
                Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING,
                Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE -> 1
                Character.DIRECTIONALITY_RIGHT_TO_LEFT,
                Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC,
                Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING,
                Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE -> 0
                else -> 2
            }
            i++
        }
        return when (state) {
            0 -> true
            1 -> false
            else -> isBuilt()
        }
    }
}
