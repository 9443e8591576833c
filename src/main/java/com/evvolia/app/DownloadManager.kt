/*
 * Keeps a persisted list of downloaded songs and their audio files in the app's external music
 * folder, fetches files over HTTP with OkHttp, and validates cached files by their decoded
 * duration. The shared instance must get a Context through init before any path or list call,
 * because init sets the lateinit context and loads the list from SharedPreferences, moving files
 * stored under the older naming scheme. Songs are matched by name plus artist rather than id, and
 * each file name is built from those same fields. Every change to the list is followed by
 * saveDownloadedSongs, which writes the whole list as JSON.
 */
package com.evvolia.app

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Environment
import com.evvolia.app.api.HostConfig
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * Objects made through the secondary constructor are not stored in instance, so each one needs its
 * own init call.
 */
class DownloadManager private constructor() {

    /** Java 侧 `new DownloadManager(null)`（DownloadHelper）使用 */
    constructor(@Suppress("UNUSED_PARAMETER") marker: Any?) : this()

    companion object {
        private const val PREF_NAME = "evvolia_downloads"
        private const val KEY_DOWNLOADED_SONGS = "downloaded_songs"
        private const val FILE_SALT = "EvvoLiaFileSalt2024!ForCacheProtection"

        // @Volatile makes a write from the locked block visible to other threads, and @JvmField
        // lets Java read the field directly.
        @JvmField
        @Volatile
        var instance: DownloadManager? = null

        // 线程安全单例（双重检查锁定）
        @JvmStatic
        fun getInstance(): DownloadManager {
            // The first read takes no lock; only when it sees null is the lock taken and the check
            // repeated, so threads racing on first access still create one object.
            return instance ?: synchronized(this) {
                instance ?: DownloadManager().also { instance = it }
            }
        }

        fun instance(): DownloadManager = getInstance()

        /** 将字符串字节与密钥循环异或 */
        private fun xorBytes(input: String, key: ByteArray): ByteArray {
            val data = input.toByteArray()
            // Kotlin's toByteArray encodes as UTF-8, so a Chinese character gives three bytes. The
            // key index wraps, so with a 32-byte key, byte 33 is XORed with key[0] again.
            return ByteArray(data.size) { i -> (data[i].toInt() xor key[i % key.size].toInt()).toByte() }
        }
    }
    
    /**
     * Any use before init throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .followRedirects(true)
        .build()

    /** 已下载歌曲列表 */
    // Downloads write it on IO threads while screens read it: a copy-on-write list, with removeIf
    // for removals that stay whole.
    @JvmField
    val downloadedSongs: MutableList<Song> = java.util.concurrent.CopyOnWriteArrayList()

    /** 简单下载（无请求头与截断校验）；缓存歌曲的调用方使用更完整的 DownloadSongCoroutine */
    suspend fun downloadSong(
        song: Song,
        url: String,
        onProgress: ((Int) -> Unit)? = null
    ): File? = withContext(Dispatchers.IO) {
        // Set only after a successful response, so the catch deletes only a file this call began
        // writing.
        var partial: File? = null
        try {
            val request = Request.Builder().url(url).build()
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                val body = response.body ?: return@withContext null
                // contentLength is -1 when the server sends no length; progress is then never
                // reported.
                val total = body.contentLength()
                // The path depends only on name and artist, so downloading the same song again
                // overwrites the earlier file.
                val file = getSongFilePath(song).also { partial = it }
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var downloaded = 0L
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            downloaded += read
                            // For example, 2,500,000 of 5,000,000 bytes reports 50.
                            if (total > 0) onProgress?.invoke((downloaded * 100 / total).toInt())
                        }
                    }
                }
                // The record is added only after the stream is fully written and both streams are
                // closed.
                if (downloadedSongs.none { sameIdentity(it, song) }) {
                    downloadedSongs.add(song)
                    saveDownloadedSongs()
                }
                file
            }
        } catch (e: Exception) {
            // A read that breaks off leaves a truncated file, which would count as downloaded.
            partial?.delete()
            // A failed request, an unsuccessful status or a broken read all end in null, and
            // nothing is added to the list.
            null
        }
    }

    /** 播放器报告缓存文件损坏：删除记录与文件 */
    fun handleAudioError(song: Song) {
        deleteDownloadedSong(song)
    }

    /** 网易云歌曲时长秒（用于下载后校验，不依赖 UI 层 musicPlayerViewModel） */
    fun fetchNeteaseDurationSecFallback(song: Song): Long {
        // "netease_123" gives "123"; a song from any other source gives an empty id and the method
        // returns 0.
        val neteaseId = when {
            song.source == "netease" && song.id.startsWith("netease_") ->
                song.id.substring("netease_".length)
            song.source == "netease" -> song.id
            else -> ""
        }
        if (neteaseId.isEmpty()) return 0L
        return try {
            val detailUrl = "https://music.163.com/api/song/detail?id=$neteaseId&ids=[$neteaseId]"
            // The request runs on an IO thread while the caller waits, so a check made on the main
            // thread does no network there.
            runBlocking(Dispatchers.IO) { java.net.URL(HostConfig.url(detailUrl)).openConnection().let { c ->
                c as java.net.HttpURLConnection
                c.requestMethod = "GET"
                c.connectTimeout = 5000
                c.readTimeout = 6000
                c.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                c.setRequestProperty("Referer", "https://music.163.com/")
                // Reading responseCode sends the request; any status other than 200 leaves
                // responseText null and the result 0.
                val code = c.responseCode
                val responseText = if (code == 200) {
                    c.inputStream.bufferedReader().use { it.readText() }
                } else null
                c.disconnect()
                if (responseText != null) {
                    val json = org.json.JSONObject(responseText)
                    val songs = json.optJSONArray("songs")
                    // The code treats dt as milliseconds and divides with truncation, so 215,900
                    // becomes 215 seconds.
                    if (songs != null && songs.length() > 0) {
                        (songs.optJSONObject(0)?.optLong("dt", 0L)?.takeIf { it > 0L } ?: 0L) / 1000L
                    } else 0L
                } else 0L
            } }
        } catch (e: Exception) {
            // Network, timeout or JSON errors all yield 0, which isSongFileValid then treats as an
            // unknown duration.
            Logger.w("DownloadManager", "网易云时长补查失败: ${song.name}")
            0L
        }
    }
    /** 读取音频文件实际时长（毫秒），用于校验缓存文件完整性 */
    fun getAudioDurationMs(file: java.io.File): Long {
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(file.absolutePath)
            var durationMs = 0L
            // Only the first track whose MIME type starts with "audio/" is read; without
            // KEY_DURATION the result stays 0.
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("audio/")) {
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        // KEY_DURATION is in microseconds: 215,000,000 becomes 215,000 ms.
                        durationMs = format.getLong(MediaFormat.KEY_DURATION) / 1000L
                    }
                    break
                }
            }
            // The extractor is released on both the success and the failure path.
            extractor.release()
            durationMs
        } catch (e: Exception) {
            Logger.e("DownloadManager", "读取音频时长失败", e)
            extractor.release()
            0L
        }
    }
    
    private fun getDownloadDir(): File {
        val musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
        val evvoLiaDir = File(musicDir, "EvvoLia")
        if (!evvoLiaDir.exists()) {
            // Creating the folder whenever it is missing lets callers write into the returned
            // directory at once.
            evvoLiaDir.mkdirs()
        }
        return evvoLiaDir
    }
    
    /** 基于歌曲信息生成加密文件名
     */
    private fun getEncryptedFileName(song: Song): String {
        // The id is not part of the name, so the same song under different ids maps to one file.
        val baseFileName = sanitizeFileName(song.name) + "_" + sanitizeFileName(song.artist)
        val salt = FILE_SALT
        val digest = MessageDigest.getInstance("SHA-256")
        // The key is the same for every song, so a given name and artist always yields the same
        // file name.
        val hash = digest.digest(salt.toByteArray())
        // Hex doubles the length: a 128-byte UTF-8 base gives 256 characters, over the limit, so
        // it becomes 64 hex characters.
        val name = xorBytes(baseFileName, hash).joinToString("") { "%02x".format(it) }
        // A name past the 255-byte limit could never be created; it becomes its SHA-256 in hex.
        return if (name.length <= 255) name else digest.digest(name.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /** 与 [getEncryptedFileName] 相同的异或方式，用于迁移旧盐下载文件 */
    private fun getLegacyEncryptedFileName(song: Song): String {
        // The old scheme puts the id in both the base name and the salt, so each song had its own
        // key and no length cap.
        val baseFileName = song.id + "_" + sanitizeFileName(song.name)
        val salt = FILE_SALT + song.id
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(salt.toByteArray())
        return xorBytes(baseFileName, hash).joinToString("") { "%02x".format(it) }
    }

    private fun getLegacySongFilePath(song: Song): File =
        File(getDownloadDir(), getLegacyEncryptedFileName(song))

    fun getSongFilePath(song: Song): File =
        File(getDownloadDir(), getEncryptedFileName(song))

    /** 按名称+歌手生成识别键（同歌曲可能 id 不同） */
    private fun identityKey(song: Song): String = song.name + "\u0001" + song.artist

    /** 加载已下载歌曲列表 */
    private fun loadDownloadedSongs() {
        try {
            val json = context.getSharedPreferences(com.evvolia.app.DownloadManager.PREF_NAME, Context.MODE_PRIVATE).getString(com.evvolia.app.DownloadManager.KEY_DOWNLOADED_SONGS, "[]") ?: "[]"
            val gson = Gson()
            val type = object : TypeToken<List<Song>>() {}.type
            // A stored JSON null comes back from Gson as null and is treated as an empty list.
            val rawList: List<Song> = (gson.fromJson(json, type) as List<Song>?) ?: ArrayList<Song>()
            
            // Clearing first means a second init rebuilds the list instead of appending
            // duplicates.
            downloadedSongs.clear()
            val seenKeys = mutableSetOf<String>()
            for (song in rawList) {
                // The first entry for each name and artist is kept; later duplicates are dropped
                // and only their old-scheme file is deleted, since they share the new path with
                // the kept entry.
                if (seenKeys.add(identityKey(song))) {
                    // 迁移旧盐路径文件到新路径
                    migrateLegacyFile(song)
                    downloadedSongs.add(song)
                } else {
                    val legacyFile = getLegacySongFilePath(song)
                    if (legacyFile.exists()) legacyFile.delete()
                }
            }
            
            // The list is written back only when duplicates were dropped.
            if (downloadedSongs.size != rawList.size) {
                saveDownloadedSongs()
            }
        } catch (e: Exception) {
            Logger.e("DownloadManager", "加载已下载歌曲失败", e)
        }
    }

    /** 迁移旧盐路径文件到新路径；新路径已存在时删除旧文件。 */
    private fun migrateLegacyFile(song: Song) {
        try {
            val legacyPath = getLegacySongFilePath(song)
            // A missing or zero-length old file is left untouched.
            if (!legacyPath.exists() || legacyPath.length() == 0L) return
            val newPath = getSongFilePath(song)
            // An existing file at the new path wins, and the old copy is discarded.
            if (newPath.exists()) {
                legacyPath.delete()
                return
            }
            // If the rename fails, the old file stays and the record is still kept by the caller.
            if (legacyPath.renameTo(newPath)) return
        } catch (e: Exception) {
            Logger.e("DownloadManager", "迁移旧缓存文件失败: ${song.name}", e)
        }
    }

    /** 保存已下载歌曲列表 */
    fun saveDownloadedSongs() {
        try {
            val pref = context.getSharedPreferences(com.evvolia.app.DownloadManager.PREF_NAME, Context.MODE_PRIVATE).edit()
            // apply writes to disk in the background; Gson serializes the list as it stands at
            // that moment.
            pref.putString(com.evvolia.app.DownloadManager.KEY_DOWNLOADED_SONGS, Gson().toJson(downloadedSongs)).apply()
        } catch (e: Exception) {
            Logger.e("DownloadManager", "保存已下载歌曲失败", e)
        }
    }
    
    fun init(context: Context) {
        this.context = context
        loadDownloadedSongs()
    }

    private fun sanitizeFileName(fileName: String): String {
        // Anything but ASCII letters, digits, CJK characters in U+4E00–U+9FA5, underscore and
        // hyphen becomes "_", so "A B" and "A.B" both become "A_B" and share a file.
        return fileName.replace(Regex("""[^a-zA-Z0-9\u4e00-\u9fa5_-]"""), "_")
    }

    /** 是否已下载（以本地文件存在为准；不依赖名单中的冗余条目） */
    fun isSongDownloaded(song: Song): Boolean {
        val file = getSongFilePath(song)
        // The file on disk decides: a present, non-empty file adds a missing record, and a missing
        // or empty file removes a stale one.
        if (file.exists() && file.length() > 0) {
            if (downloadedSongs.none { sameIdentity(it, song) }) {
                downloadedSongs.add(song)
                saveDownloadedSongs()
            }
            return true
        }
        if (downloadedSongs.any { sameIdentity(it, song) }) {
            downloadedSongs.removeIf { sameIdentity(it, song) }
            saveDownloadedSongs()
        }
        return false
    }

    /**
     * 获取本地歌曲文件路径（按名称+歌手匹配已下载记录），不存在时返回 null
     */
    fun getLocalSongPath(song: Song): String? {
        val primary = getSongFilePath(song)
        // A zero-length file counts as absent.
        if (primary.exists() && primary.length() > 0) return primary.absolutePath
        val sameLogical = downloadedSongs.find { sameIdentity(it, song) } ?: return null
        val loosePath = getSongFilePath(sameLogical)
        if (loosePath.exists() && loosePath.length() > 0) return loosePath.absolutePath
        return null
    }

    fun deleteDownloadedSong(song: Song): Boolean {
        return try {
            // Every record with the same name and artist is removed, whatever its id.
            downloadedSongs.removeIf { sameIdentity(it, song) }
            saveDownloadedSongs()
            val file = getSongFilePath(song)
            if (file.exists()) {
                file.delete()
                Logger.d("DownloadManager", "删除已下载歌曲(含文件): ${song.name}")
            } else {
                Logger.d("DownloadManager", "删除已下载歌曲(仅记录): ${song.name}, 文件不存在")
            }
            // True is returned even if file.delete fails; false only when an exception is thrown.
            true
        } catch (e: Exception) {
            Logger.e("DownloadManager", "删除已下载歌曲失败", e)
            false
        }
    }

    /** 清空所有下载的歌曲 */
    fun clearAllDownloads(): Boolean {
        return try {
            // 删除所有下载文件
            val downloadDir = getDownloadDir()
            // Every file in the folder is deleted, including old-scheme files with no record;
            // File.delete leaves non-empty subfolders in place.
            downloadDir.listFiles()?.forEach { it.delete() }
            
            // 清空列表
            downloadedSongs.clear()
            saveDownloadedSongs()
            
            Logger.d("DownloadManager", "清空所有下载")
            true
        } catch (e: Exception) {
            Logger.e("DownloadManager", "清空下载失败", e)
            false
        }
    }

    /** 获取格式化文件大小 */
    fun formatFileSize(bytes: Long): String {
        // 1536 gives "1.5 KB". String.format uses the default locale, so the decimal mark may be a
        // comma.
        return when {
            bytes < 1024 -> "$bytes B"
            bytes < 1024 * 1024 -> "${String.format("%.1f", bytes / 1024.0)} KB"
            bytes < 1024 * 1024 * 1024 -> "${String.format("%.1f", bytes / (1024.0 * 1024.0))} MB"
            else -> "${String.format("%.1f", bytes / (1024.0 * 1024.0 * 1024.0))} GB"
        }
    }

    /** 获取已下载的歌曲列表（副本） */
    fun getDownloadedSongs(): List<Song> = ArrayList(downloadedSongs)

    /** 判断两首歌曲是否同一首（以名称+歌手为准） */
    fun sameIdentity(a: Song, b: Song) = a.name == b.name && a.artist == b.artist
    
    /** 获取歌曲文件大小 */
    fun getSongFileSize(song: Song): Long {
        val file = getSongFilePath(song)
        return if (file.exists()) file.length() else 0
    }

    /** 校验缓存文件时长是否与歌曲预期时长相符，不符则删除文件 */
    fun isSongFileValid(song: Song): Boolean {
        val file = getSongFilePath(song)
        if (!file.exists()) return false
        
        // 主要校验：读取音频文件实际时长
        val actualDurationMs = getAudioDurationMs(file)
        // An unreadable file, or one without an audio track, is deleted at once.
        if (actualDurationMs <= 0L) {
            file.delete()
            return false
        }
        
        // 获取预期时长（毫秒），若本地为0则从网易云获取
        var expectedDurationMs = song.duration * 1000L
        if (expectedDurationMs <= 0L) {
            // This can block the calling thread for the network request, within its 5 s connect
            // and 6 s read timeouts.
            val onlineSec = fetchNeteaseDurationSecFallback(song)
            if (onlineSec > 0L) {
                expectedDurationMs = onlineSec * 1000L
            }
        }
        // 校验规则：比对缓存文件实际时长与预期时长
        var isValid = when {
            // 时长 > 60秒：仅排除大幅缩水
            expectedDurationMs > 60_000L -> {
                // For example, an expected 240,000 ms needs at least 230,000 ms.
                actualDurationMs >= expectedDurationMs - 10_000L // 允许差10秒
            }
            // 时长 > 0 (如 40-60秒的短版本):
            expectedDurationMs > 0L -> {
                // For example, an expected 50,000 ms needs at least 30,000 ms.
                actualDurationMs >= (expectedDurationMs * 60 / 100) // 大于预期时长的60%即可通过
            }
            // 未知时长(0)：大于90秒即视为非试听
            else -> {
                // With no known duration, any file of 90 s or less fails.
                actualDurationMs > 90_000L
            }
        }
        if (!isValid) {
            Logger.w("DownloadManager", "缓存文件时长异常(${actualDurationMs / 1000}s), 删除: ${song.name}")
            // Only the file is removed; the record stays until isSongDownloaded next sees the file
            // missing.
            file.delete()
        }
        return isValid
    }
}
