/*
 * Keeps one shared playback controller that holds a song queue, picks for each song either a valid
 * local cached file or a remote URL, and drives one Media3 ExoPlayer at a time. Playback starts in
 * playSongAt, which chooses a source and either plays at once or first fetches a fresh URL through
 * MusicApi on a coroutine; playCurrentSong then releases the old player and builds a new one.
 * Player events come back through handlePlayerReady, handlePlayerError and handlePlaybackEnded,
 * which check for a too-short duration, retry with refreshed URLs or the cache, and advance the
 * queue by loop mode. currentSong, currentIndex, isPlaying and the two retry counters are shared
 * by all these paths, and listeners are told of each change. appContext is lateinit and first set
 * by playCurrentSong, so methods that read it without a check need a song to have been started.
 */
package com.evvolia.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import com.evvolia.app.api.HostConfig
import com.evvolia.app.api.MusicApi
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger
import app.ui.PlayMode as LoopMode
import app.ui.PlayerEventListener
import app.ui.PlayerListener
import app.ui.PlaybackProgressUpdater
import app.ui.cacheSong
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.URL
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * 音乐管理器（单例）- 使用 Media3 ExoPlayer
 */
class MusicManager private constructor() {

    // ========== 核心属性 ==========
    @JvmField
    var exoPlayer: ExoPlayer? = null
    /**
     * Holds the same instance as exoPlayer whenever a player exists: createAndPreparePlayer sets
     * both, and releasePlayer, stop and releasePlayerInternal clear both. pause and stop act
     * through this field, while play and the position getters read exoPlayer.
     */
    private var currentPlayer: ExoPlayer? = null
    /**
     * Reading this before playCurrentSong has run throws UninitializedPropertyAccessException;
     * updateNotification is the only reader that checks isInitialized first.
     */
    lateinit var appContext: Context
    /**
     * Filled through addMusicStateListener, which skips duplicates; every state change below loops
     * over it in insertion order.
     */
    @JvmField
    val listeners = mutableListOf<PlayerListener>()
    /**
     * The queue played by index. It is exposed as a mutable list, while getPlaylist hands out a
     * copy. Entries are replaced by copies when a URL, cover or lyric changes.
     */
    @JvmField
    val playlist = mutableListOf<Song>()
    /**
     * -1 means no position. setPlaylist sets -1 for an empty list or an out-of-range start, and
     * playNext from -1 lands on 0.
     */
    private var currentIndex = -1
    /**
     * Can differ from playlist[currentIndex]. For cached playback its url is the local file path,
     * and after a URL refresh it holds the new URL, while the playlist entry keeps the old one.
     */
    @JvmField
    var currentSong: Song? = null
    /**
     * The manager's own flag. It is set by the ready, error and end handlers and by
     * checkPlaybackState, so it can lag behind the player between those calls.
     */
    @JvmField
    var isPlaying = false
    @JvmField
    var loopMode: LoopMode = LoopMode.ALL
    /**
     * Main-looper handler on which startProgressMonitoring posts progressRunnable and from which
     * stopProgressMonitoring removes it.
     */
    @JvmField
    val progressHandler = Handler(Looper.getMainLooper())
    @Volatile
    @JvmField
    var isProgressMonitoring = false
    private val progressRunnable = PlaybackProgressUpdater(this)
    private var progressJob: Job? = null

    // 协程作用域
    private var scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // 保存请求播放的目标歌曲标识
    @Volatile
    private var requestedSongId: String = ""
    @Volatile
    private var requestedSongName: String = ""

    // ========== 网络监控 ==========
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Kept so that unregisterNetworkCallback can pass the exact object that was registered.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /** 网络监听回调初始默认有网 */
    @Volatile
    var isNetworkAvailable = true

    // ========== 状态标记 ==========
    var isPlayingOfflineCache = false
    private var notificationService: MediaNotificationService? = null
    /**
     * Counts URL refresh retries for the current source. It goes back to 0 when a player becomes
     * ready, when a fallback version is switched in, and when the limit is reached.
     */
    private var urlRefreshRetryCount = 0
    /**
     * Limits the background re-search for a correct version to one per song. playSongAt and
     * switchFallbackVersion reset it.
     */
    private var durationRetryCount = 0

    companion object {
        /**
         * In the generic error branch, count 0 → retry (1), 1 → retry (2), and at 2 the cache
         * fallback is tried instead, so a URL gets two refresh attempts.
         */
        private const val MAX_URL_REFRESH_RETRIES = 2

        @Volatile
        @JvmField
        var instance: MusicManager? = null

        /**
         * When true, playSongAt still plays but first sends onStateChanged to every listener.
         */
        @Volatile
        @JvmField
        var isUpdateRequired = false

        /**
         * Double-checked locking: the volatile read skips the lock once set, and the second null
         * check inside synchronized stops two threads from creating two managers.
         */
        @JvmStatic
        fun getInstance(): MusicManager {
            return instance ?: synchronized(this) {
                instance ?: MusicManager().also { instance = it }
            }
        }

        /**
         * Same singleton as getInstance, for Kotlin call sites.
         */
        fun instance(): MusicManager = getInstance()
    }

    /**
     * Only forwards to listeners; nothing is logged here.
     */
    fun notifyError(message: String) {
        listeners.forEach { it.onError(message) }
    }

    /**
     * 设置播放列表（普通方法）
     */
    fun setPlaylist(songs: List<Song>, startIndex: Int = 0) {
        // Clears and refills the same list object, so code holding the playlist reference sees the
        // new contents. No playback starts, and currentSong is untouched. Example: 3 songs with
        // startIndex 5 gives currentIndex -1.
        playlist.clear()
        playlist.addAll(songs)
        currentIndex = if (songs.isNotEmpty() && startIndex in songs.indices) startIndex else -1
        listeners.forEach { it.onQueueChanged(playlist) }
    }

    /**
     * 设置播放列表并明确指定目标歌曲
     */
    fun setPlaylistWithTarget(
        songs: List<Song>,
        startIndex: Int = 0,
        targetSongId: String = "",
        targetSongName: String = ""
    ) {
        // The target is replaced only when an id is given. A name passed with an empty id is
        // ignored, and the previous target stays.
        if (targetSongId.isNotEmpty()) {
            requestedSongId = targetSongId
            requestedSongName = targetSongName
        }
        setPlaylist(songs, startIndex)
    }

    /**
     * 设置目标歌曲标识
     */
    fun setRequestedSong(songId: String, songName: String) {
        requestedSongId = songId
        requestedSongName = songName
        Logger.d(
            "MusicManager",
            "设置目标歌曲标识: id=$songId, name=$songName"
        )
    }

    /**
     * 检查当前播放的歌曲是否是请求播放的目标歌曲
     */
    fun isPlayingRequestedSong(): Boolean {
        // An id target wins over a name target. A name target also matches by substring in either
        // direction, e.g. requested "Love" matches current "Love (Live)". With neither set, any
        // current song counts as a match.
        val current = currentSong ?: return false
        return when {
            requestedSongId.isNotEmpty() -> current.id == requestedSongId
            requestedSongName.isNotEmpty() -> {
                current.name == requestedSongName ||
                        current.name.contains(requestedSongName) ||
                        requestedSongName.contains(current.name)
            }

            else -> true
        }
    }

    fun getRequestedSongId(): String = requestedSongId
    fun getRequestedSongName(): String = requestedSongName

    /**
     * 播放指定索引歌曲
     */
    fun playSongAt(context: Context, index: Int) {
        // An out-of-range index returns before anything changes, including the requested-song
        // target.
        if (index !in playlist.indices) return
        val targetSong = playlist.getOrNull(index)
        targetSong?.let {
            requestedSongId = it.id
            requestedSongName = it.name
        }
        if (isUpdateRequired) {
            Log.w("MusicManager", "有可用更新，但仍允许播放")
            listeners.forEach { it.onStateChanged(loopMode) }
        }

        // The old player is released before a source is chosen, so the offline error returns below
        // also leave nothing playing.
        releasePlayer()
        currentIndex = index
        // Only the duration re-search counter is reset here. urlRefreshRetryCount is reset once a
        // player becomes ready.
        durationRetryCount = 0
        val song = playlist[index]
        Log.d(
            "MusicManager",
            "playSongAt: index=$index, song=${song.name}, url=${song.url}, network=$isNetworkAvailable"
        )

        val downloadManager = DownloadManager.getInstance()
        // Source order: a downloaded and valid cache file first, then an error if offline, then
        // the song's own remote URL, and otherwise a fresh URL lookup.
        if (downloadManager.isSongDownloaded(song) && downloadManager.isSongFileValid(song)) {
            val localPath = downloadManager.getLocalSongPath(song)
            if (!localPath.isNullOrEmpty()) {
                Log.d("MusicManager", "使用本地缓存播放: ${song.name}")
                // True only when the cache is used because there is no network, so
                // refreshCurrentSongUrlIfOffline acts when the network comes back.
                isPlayingOfflineCache = !isNetworkAvailable
                // currentSong gets the local path; the playlist entry keeps its original URL.
                currentSong = song.copy(url = localPath, isFavorite = song.isFavorite)
                playCurrentSong(context)
                if (!isNetworkAvailable) {
                    notifyError("无网络，使用缓存播放")
                }
                return
            }
        }

        if (!isNetworkAvailable) {
            Log.w("MusicManager", "无网络且无缓存，无法播放: ${song.name}")
            notifyError("无网络连接，该歌曲未缓存")
            return
        }

        // A url starting with "/" is a local path. Since the cache check above failed, it is not
        // reused and goes to a fresh lookup instead.
        if (song.url.isNotEmpty() && !song.url.startsWith("/")) {
            currentSong = song
            isPlayingOfflineCache = false
            Log.d("MusicManager", "尝试使用现有URL播放: ${song.name}, url=${song.url}")
            playCurrentSong(context)
            // Plays the remote URL at once and starts caching alongside it.
            cacheSongInBackground(song)
            return
        }

        // The loading state is cleared inside refreshAndPlay's lookup callback.
        listeners.forEach { it.onLoadingChanged("正在加载: ${song.name}", true) }
        refreshAndPlay(context, song)
    }

    /**
     * 刷新URL并播放
     */
    private fun refreshAndPlay(context: Context, song: Song) {
        // Checks the network again because refreshUrlAndRetry also enters here after playback
        // errors. Unlike playSongAt, the cache branch always sets isPlayingOfflineCache and sends
        // onStateChanged.
        if (!isNetworkAvailable) {
            val downloadManager = DownloadManager.getInstance()
            if (downloadManager.isSongDownloaded(song) && downloadManager.isSongFileValid(song)) {
                val localPath = downloadManager.getLocalSongPath(song)
                if (!localPath.isNullOrEmpty()) {
                    Log.d("MusicManager", "无网络，使用本地缓存播放: ${song.name}")
                    isPlayingOfflineCache = true
                    currentSong = song.copy(url = localPath, isFavorite = song.isFavorite)
                    listeners.forEach { it.onStateChanged(loopMode) }
                    playCurrentSong(context)
                    notifyError("无网络，使用缓存播放")
                    return
                }
            }
            listeners.forEach { it.onStateChanged(loopMode) }
            notifyError("无网络连接，该歌曲未缓存")
            return
        }
        // A lookup that ends after the user has moved on to another song changes nothing.
        // Otherwise it ends the loading state, and a null or empty URL is reported as an error.
        refreshSongUrl(context, song) { url ->
            if (playlist.getOrNull(currentIndex)?.id != song.id) return@refreshSongUrl
            listeners.forEach { it.onLoadingChanged("", false) }
            if (!url.isNullOrEmpty()) {
                // Only currentSong gets the fetched URL; the playlist entry is left as it was.
                currentSong = song.copy(url = url)
                isPlayingOfflineCache = false
                playCurrentSong(context)
            } else {
                notifyError("获取播放链接失败: ${song.name}")
            }
        }
    }

    /**
     * 后台缓存歌曲
     */
    fun cacheSongInBackground(song: Song) {
        // Runs in scope, so release() cancels caching that has not finished.
        scope.launch {
            DownloadManager.getInstance().cacheSong(song)
        }
    }

    /**
     * 初始化网络监控
     */
    fun initNetworkMonitor(context: Context) {
        // If the service is missing, the safe cast yields null, checkNetworkNow reports online,
        // and no callback is registered.
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        isNetworkAvailable = checkNetworkNow()

        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // The flag goes true before the refresh so the refresh sees the current state.
                isNetworkAvailable = true
                refreshCurrentSongUrlIfOffline()
            }

            override fun onLost(network: Network) {
                // Checks again instead of assuming offline, because another network may still be
                // active after this one is lost.
                isNetworkAvailable = checkNetworkNow()
            }
        }
        connectivityManager?.registerNetworkCallback(networkRequest, callback)
        networkCallback = callback
    }

    /**
     * 实时检查当前网络状态
     */
    private fun checkNetworkNow(): Boolean {
        // No manager counts as online, while no active network or no capabilities counts as
        // offline. Only the INTERNET capability is checked.
        val cm = connectivityManager ?: return true
        val activeNetwork = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * 刷新当前离线播放歌曲的URL
     */
    fun refreshCurrentSongUrlIfOffline() {
        // Does not restart playback: the local file keeps playing and currentSong keeps its path.
        // Only the flag and the playlist entry's URL change once a non-empty URL arrives.
        val song = currentSong ?: return
        if (!isPlayingOfflineCache) return
        Log.d("MusicManager", "网络恢复，刷新离线播放歌曲的URL: ${song.name}")
        fetchLatestUrl(appContext, song) { url ->
            if (!url.isNullOrEmpty()) {
                isPlayingOfflineCache = false
                val index = playlist.indexOfFirst { it.id == song.id }
                if (index >= 0) {
                    playlist[index] = playlist[index].copy(url = url)
                }
            }
        }
    }

    /**
     * 创建并初始化ExoPlayer实例
     */
    private fun createAndPreparePlayer(context: Context) {
        // Callers release the previous player first, as playCurrentSong does. The new player is
        // stored and given its listener before the URL is checked.
        try {
            val player = ExoPlayer.Builder(context).build()
            currentPlayer = player
            exoPlayer = player

            // 就绪事件只处理一次
            // STATE_READY fires again after buffering or the `seekTo(0)` in repeat-one. The flag
            // keeps the readiness handling to once per player instance. PlayerEventListener also
            // follows play/pause (isPlaying, progress, listeners, notification).
            val hasHandledReady = Ref.BooleanRef()
            val listener = PlayerEventListener(hasHandledReady, this, player)
            player.addListener(listener)

            val urlToPlay = currentSong?.url
            if (urlToPlay.isNullOrEmpty()) {
                notifyError("歌曲URL为空，无法播放")
                return
            }

            // A leading "/" means an absolute file path wrapped with Uri.fromFile; anything else
            // is parsed as a URI.
            if (urlToPlay.startsWith("/")) {
                Log.d("MusicManager", "使用本地文件播放: $urlToPlay")
                val mediaItem = MediaItem.fromUri(Uri.fromFile(File(urlToPlay)))
                player.setMediaItem(mediaItem)
            } else {
                Log.d("MusicManager", "使用在线URL播放: ${urlToPlay.take(50)}...")
                player.setMediaItem(MediaItem.fromUri(urlToPlay))
            }

            // Set before prepare() so that playback begins by itself once the player reaches
            // STATE_READY.
            player.playWhenReady = true
            Log.d("MusicManager", "开始prepare(), playWhenReady=true")
            player.prepare()
        } catch (e: Exception) {
            Log.e("MusicManager", "创建播放器失败: ${e.message}", e)
            notifyError("创建播放器失败: ${e.message}")
        }
    }

    /**
     * 从API获取歌曲的最新URL
     */
    private fun fetchLatestUrl(context: Context, song: Song, callback: (String?) -> Unit) {
        // The lookup runs on Dispatchers.IO, and any exception becomes null. The callback then
        // runs on the scope's Main dispatcher. If the scope is cancelled first, the callback never
        // runs.
        val api = MusicApi()
        val rawId = rawIdOf(song)
        scope.launch {
            val url = withContext(Dispatchers.IO) {
                try {
                    api.getSongUrl(song.source, rawId)
                } catch (e: Exception) {
                    null
                }
            }
            callback(url)
        }
    }

    /**
     * 从API刷新歌曲URL
     */
    private fun refreshSongUrl(context: Context, song: Song, callback: (String?) -> Unit) {
        // Delegates directly to fetchLatestUrl.
        fetchLatestUrl(context, song, callback)
    }

    /**
     * 刷新URL并重新播放
     */
    private fun refreshUrlAndRetry() {
        // Replays through refreshAndPlay with appContext, so an offline device falls back to the
        // cache path there.
        val currentSong = currentSong ?: run {
            notifyError("播放失败：歌曲信息丢失")
            return
        }
        Log.d("MusicManager", "刷新URL重试播放: ${currentSong.name}")
        refreshAndPlay(appContext, currentSong)
    }

    /**
     * 播放当前歌曲
     */
    fun playCurrentSong(context: Context) {
        // The application context is stored for later callbacks that have no context of their own.
        appContext = context.applicationContext

        // The playlist entry is used only when currentSong is null. A non-null currentSong is
        // played as is, even if currentIndex has moved.
        if (currentIndex in playlist.indices && currentSong == null) {
            currentSong = playlist[currentIndex]
        }

        val song = currentSong ?: run {
            Log.e("MusicManager", "当前歌曲为空，无法播放")
            notifyError("当前歌曲为空，无法播放")
            return
        }

        Log.d("MusicManager", "准备播放: ${song.name}, URL: ${song.url}")

        val url = song.url
        if (url.isNullOrEmpty()) {
            Log.e("MusicManager", "歌曲URL为空，无法播放")
            notifyError("歌曲URL为空，无法播放")
            return
        }

        // Always releases and rebuilds, so calling this again restarts the song from the start on
        // a new player.
        releasePlayer()
        createAndPreparePlayer(context)
    }

    /**
     * 释放播放器
     */
    fun releasePlayer() {
        // Does not stop progress monitoring or notify listeners, unlike stop().
        try {
            currentPlayer?.release()
            currentPlayer = null
            exoPlayer = null
            isPlaying = false
        } catch (e: Exception) {
            Log.e("MusicManager", "释放播放器失败: ${e.message}")
        }
    }

    /**
     * 获取网易云歌曲的时长（秒）
     */
    fun fetchNeteaseDurationSec(song: Song): Long {
        // Makes a blocking HTTP request on the calling thread; this class calls it only from the
        // IO coroutine in retrySearchForCorrectDuration. It returns 0 for any source other than
        // "netease", an empty raw id, a non-200 response, a missing or empty songs array, a
        // missing or non-positive dt, or any exception. Example: dt 215000 ms → 215 s.
        val rawId = rawIdOf(song)
        if (song.source != "netease" || rawId.isEmpty()) {
            return 0L
        }
        return try {
            val url =
                URL(HostConfig.url("https://music.163.com/api/song/detail?id=$rawId&ids=[$rawId]"))
            val conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 5000
                readTimeout = 6000
                setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"
                )
                setRequestProperty("Referer", "https://music.163.com/")
            }
            val result = if (conn.responseCode == 200) {
                val text = conn.inputStream.bufferedReader().use {
                    it.readText()
                }
                val songs = JSONObject(text).optJSONArray("songs")
                if (songs != null && songs.length() > 0) {
                    val dtMs = songs.optJSONObject(0)?.optLong("dt", 0L) ?: 0L
                    if (dtMs > 0L) dtMs / 1000L else 0L
                } else 0L
            } else {
                0L
            }
            conn.disconnect()
            result
        } catch (_: Exception) {
            0L
        }
    }

    /**
     * 为本地文件播放失败获取在线URL
     */
    private fun fetchOnlineUrlForLocalFileFailure() {
        // Like refreshAndPlay's lookup, but with no network check first, since it runs right after
        // a local file has failed.
        val currentSong = currentSong ?: run {
            notifyError("播放失败：文件权限不足")
            return
        }

        listeners.forEach { it.onLoadingChanged("正在重新获取播放链接...", true) }
        refreshSongUrl(appContext, currentSong) { url ->
            if (playlist.getOrNull(currentIndex)?.id != currentSong.id) return@refreshSongUrl
            listeners.forEach { it.onLoadingChanged("", false) }
            if (!url.isNullOrEmpty()) {
                // this. is needed because the local val shadows the property.
                this.currentSong = currentSong.copy(url = url)
                isPlayingOfflineCache = false
                playCurrentSong(appContext)
            } else {
                notifyError("获取播放链接失败: ${currentSong.name}")
            }
        }
    }

    // ========== 公开属性访问 ==========

    fun getCurrentSong(): Song? = currentSong
    fun isPlaying(): Boolean = isPlaying

    /**
     * Each getter reads exoPlayer live, in milliseconds for the last two, and gives false or 0
     * when no player exists.
     */
    val isExoPlayerPlaying: Boolean get() = exoPlayer?.isPlaying ?: false
    val duration: Int get() = exoPlayer?.duration?.toInt() ?: 0
    val currentPosition: Int get() = exoPlayer?.currentPosition?.toInt() ?: 0
    fun getLoopMode(): LoopMode = loopMode
    /**
     * Returns a snapshot copy, so callers can't change the queue through it.
     */
    fun getPlaylist(): List<Song> = playlist.toList()
    fun getRecentSongs(): List<Song> = getPlaylist() // 最近播放：当前播放队列
    fun getCurrentIndex(): Int = currentIndex

    // ========== 播放控制 ==========

    fun play() {
        // Acts only when the player reports not playing, so repeated calls do nothing.
        exoPlayer?.let {
            if (!it.isPlaying) {
                it.playWhenReady = true
                it.play()
            }
        }
    }

    /**
     * Uses currentPlayer, and acts only while playing.
     */
    fun pause() {
        currentPlayer?.let {
            if (it.isPlaying) {
                it.playWhenReady = false
                it.pause()
            }
        }
    }

    /**
     * Also clears currentSong and progress monitoring and tells listeners playback stopped. The
     * playlist and currentIndex stay.
     */
    fun stop() {
        stopProgressMonitoring()
        currentPlayer?.let {
            it.stop()
            it.release()
        }
        currentPlayer = null
        exoPlayer = null
        currentSong = null
        isPlaying = false
        listeners.forEach { it.onPlaybackStopped() }
    }

    /**
     * Pending URL lookups and cache jobs are cancelled with the old scope. The new scope keeps the
     * manager usable afterwards. The network callback stays registered.
     */
    fun release() {
        stop()
        scope.cancel()
        scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    }

    fun unregisterNetworkCallback() {
        networkCallback?.let { callback ->
            connectivityManager?.unregisterNetworkCallback(callback)
        }
        networkCallback = null
    }

    /**
     * Wraps at the end: with size 3, index 2 → 0, and index -1 → 0.
     */
    fun playNext(context: Context) {
        if (playlist.isEmpty()) return
        currentIndex = (currentIndex + 1) % playlist.size
        playSongAt(context, currentIndex)
    }

    fun playPrevious(context: Context) {
        if (playlist.isEmpty()) return
        // Wraps at the start: index 0 or -1 goes to the last song.
        val prev = if (currentIndex - 1 < 0) playlist.size - 1 else currentIndex - 1
        currentIndex = prev
        playSongAt(context, currentIndex)
    }

    fun playRandom(context: Context) {
        if (playlist.isEmpty()) return
        // Draws again until the index differs from the current one. A single-song list replays
        // that song, and with index -1 any draw is accepted.
        if (playlist.size > 1) {
            var newIndex: Int
            do {
                newIndex = (0 until playlist.size).random()
            } while (newIndex == currentIndex)
            currentIndex = newIndex
        }
        playSongAt(context, currentIndex)
    }

    fun playSong(context: Context, song: Song) {
        // Looks the song up by equality. A song not found is appended without onQueueChanged, and
        // playSongAt then plays it.
        var targetIndex = playlist.indexOf(song)
        if (targetIndex == -1) {
            playlist.add(song)
            targetIndex = playlist.size - 1
        }
        playSongAt(context, targetIndex)
    }

    fun seekTo(position: Int) {
        exoPlayer?.seekTo(position.toLong())
        // Listeners get the requested position right away, before the player has finished seeking.
        listeners.forEach { it.onProgressChanged(position, duration) }
    }

    fun setLoopMode(mode: LoopMode) {
        loopMode = mode
        listeners.forEach { it.onStateChanged(mode) }
    }

    fun toggleLoopMode(): LoopMode {
        // Cycles ALL → ONE → RANDOM → ALL.
        val newMode = when (loopMode) {
            LoopMode.ALL -> LoopMode.ONE
            LoopMode.ONE -> LoopMode.RANDOM
            LoopMode.RANDOM -> LoopMode.ALL
        }
        setLoopMode(newMode)
        return newMode
    }

    // ========== 播放列表 ==========

    fun addToPlaylist(song: Song) {
        // Appends and notifies; playback is not affected.
        playlist.add(song)
        listeners.forEach { it.onQueueChanged(playlist) }
    }

    fun peekNext(): Song? {
        if (playlist.isEmpty()) return null
        // Same arithmetic as playNext, without changing state; with index -1 it returns the first
        // song.
        val nextIndex = (currentIndex + 1) % playlist.size
        return playlist.getOrNull(nextIndex)
    }

    fun peekPrevious(): Song? {
        if (playlist.isEmpty()) return null
        val prevIndex = if (currentIndex - 1 < 0) playlist.size - 1 else currentIndex - 1
        return playlist.getOrNull(prevIndex)
    }

    // ========== 监听器管理 ==========

    fun addMusicStateListener(listener: PlayerListener) {
        // A newly added listener at once receives the current song, progress, pause and loop state
        // and the queue.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            syncStateToListener(listener)
        }
    }

    fun removeMusicStateListener(listener: PlayerListener) {
        listeners.remove(listener)
    }

    // ========== 进度监控 ==========

    fun startProgressMonitoring() {
        // Stopping first keeps progressRunnable from being queued twice.
        stopProgressMonitoring()
        isProgressMonitoring = true
        progressHandler.post(progressRunnable)
    }

    fun stopProgressMonitoring() {
        isProgressMonitoring = false
        progressHandler.removeCallbacks(progressRunnable)
    }

    /** 推送一次播放进度（MusicTask 0） */
    fun updateProgress() {
        val total = duration
        // The position is clamped to the total, and nothing is sent while the duration is not
        // positive.
        if (total > 0) listeners.forEach { it.onProgressChanged(minOf(currentPosition, total), total) }
    }

    /** 按播放器实际状态校正 isPlaying（MusicTask 1） */
    fun checkPlaybackState() {
        // Resets the flag from the player; false when no player exists.
        isPlaying = isExoPlayerPlaying
    }

    // ========== 工具方法 ==========

    fun rawIdOf(song: Song): String {
        val source = song.source
        // Strips a "source_" prefix: source "netease" with id "netease_123" gives "123", id "456"
        // stays "456", and an empty source returns the id unchanged.
        return if (source.isNotEmpty() && song.id.startsWith("${source}_")) {
            song.id.substring(source.length + 1)
        } else {
            song.id
        }
    }

    fun updateCurrentSongLyric(lyric: String) {
        // Only currentSong changes; the playlist entry keeps its lyric.
        currentSong?.let { song ->
            if (song.lyric != lyric) {
                currentSong = song.copy(lyric = lyric)
                Logger.d(
                    "MusicManager",
                    "已更新当前歌曲歌词: ${song.name}, 长度=${lyric.length}"
                )
            }
        }
    }

    fun updateCurrentSongCover(cover: String) {
        // Updates currentSong and the matching playlist entry.
        currentSong?.let { song ->
            if (song.cover != cover) {
                currentSong = song.copy(cover = cover)
                val index = playlist.indexOfFirst { it.id == song.id }
                if (index >= 0) {
                    playlist[index] = playlist[index].copy(cover = cover)
                }
            }
        }
    }

    fun updateSongLyric(songId: String, lyric: String) {
        // Only the playlist entry changes; currentSong is not touched even when it is the same
        // song.
        val playlistIndex = playlist.indexOfFirst { it.id == songId }
        if (playlistIndex >= 0) {
            val oldSong = playlist[playlistIndex]
            val updatedSong = oldSong.copy(lyric = lyric)
            playlist[playlistIndex] = updatedSong
        }
    }

    /**
     * Uses GlobalScope, so release() does not cancel this search. The first result with a
     * different id, the same normalized name, and a detail duration (seconds × 1000) longer than
     * the current one wins. Each candidate's duration is a sequential blocking request, and
     * firstOrNull stops at the first match. Candidates from other sources return 0 and never
     * match.
     */
    @OptIn(DelicateCoroutinesApi::class)
    private fun retrySearchForCorrectDuration(
        song: Song,
        currentDurationMs: Long
    ) {
        // 用歌名和歌手作为搜索关键词
        val keyword = "${song.name} ${song.artist}".trim()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // 在同名结果中找出时长更长的正常版本
                val targetName = normalizeText(song.name)
                val correctSong = MusicApi().searchSongs(keyword).firstOrNull { candidate ->
                    candidate.id != song.id &&
                            normalizeText(candidate.name) == targetName &&
                            fetchNeteaseDurationSec(candidate) * 1000L > currentDurationMs
                }
                // The switch runs on Main, where the rest of the playback state is changed.
                withContext(Dispatchers.Main) {
                    if (correctSong != null) {
                        switchFallbackVersion(correctSong, song)
                    } else {
                        Logger.w(
                            "MusicManager",
                            "未找到正常版本，播放当前版本: ${song.name}, 当前时长: ${currentDurationMs}ms"
                        )
                    }
                }
            } catch (e: Exception) {
                Logger.e("MusicManager", "重新搜索失败: ${song.name}, ${e.message}")
            }
        }
    }

    /**
     * 切换到找到的正常版本（重搜结果）
     */
    fun switchFallbackVersion(correctSong: Song, song: Song) {
        // A search that ends after the user has moved on to another song changes nothing.
        if (currentSong?.id != song.id) return
        Logger.d(
            "MusicManager",
            "成功切换到正常版本: ${correctSong.name} (期望: ${song.duration}s)"
        )
        // 将正常版本加入播放列表（如果不在列表中）
        if (playlist.none { it.id == correctSong.id }) {
            // The found version goes right after the current position, or at the front when
            // currentIndex is not a valid position.
            val insertIndex =
                if (currentIndex >= 0 && currentIndex < playlist.size) {
                    currentIndex + 1
                } else {
                    0
                }
            playlist.add(insertIndex, correctSong)
            listeners.forEach { it.onQueueChanged(playlist) }
        }
        // 切换当前播放歌曲为正常版本
        val targetIndex = playlist.indexOfFirst { it.id == correctSong.id }
        if (targetIndex >= 0) {
            releasePlayer()
            currentIndex = targetIndex
            currentSong = correctSong
            isPlayingOfflineCache = false
            urlRefreshRetryCount = 0
            durationRetryCount = 0
            listeners.forEach { listener ->
                listener.onLoadingChanged("已自动切换到正常版本", false)
            }
            cacheSongInBackground(correctSong)
            playCurrentSong(appContext)
        }
    }

    /**
     * 改用新的播放地址重新播放当前歌曲
     */
    fun rebindPlayableUrl(song: Song, url: String) {
        // Only while the song is still current. The playlist entry keeps the new URL as well.
        if (currentSong?.id != song.id) return
        val index = playlist.indexOfFirst { it.id == song.id }
        if (index >= 0) {
            playlist[index] = playlist[index].copy(url = url)
        }
        // The passed song is copied, not currentSong, so changes made to currentSong since (such
        // as a lyric) are replaced by the passed song's fields.
        currentSong = song.copy(url = url)
        isPlayingOfflineCache = false
        playCurrentSong(appContext)
    }

    /**
     * 规范化文本
     */
    fun normalizeText(text: String): String {
        // Lowercases and drops ASCII spaces, full-width spaces, commas, periods, hyphens and
        // underscores. Example: "Hello, World-2" → "helloworld2".
        return text.lowercase()
            .replace(" ", "")
            .replace("　", "")
            .replace(",", "")
            .replace(".", "")
            .replace("-", "")
            .replace("_", "")
    }

    fun proceedAutoNext() {
        // Consumes the pending flag, so a second call does nothing. ONE does nothing here because
        // handlePlaybackEnded replays that mode itself.
        if (!isAutoNextPending) return
        isAutoNextPending = false
        when (pendingAutoNextMode) {
            LoopMode.ALL -> playNext(appContext)
            LoopMode.RANDOM -> playRandom(appContext)
            LoopMode.ONE -> {}
        }
    }

    /**
     * Set by handlePlaybackEnded and read by proceedAutoNext.
     */
    @Volatile
    private var isAutoNextPending = false
    private var pendingAutoNextMode: LoopMode = LoopMode.ALL

    fun updateNotification() {
        // With no service instance, starts the service (as a foreground service on O and later)
        // and tries the update again after 100 ms. If no instance exists by then, nothing is
        // updated.
        val service = notificationService ?: MediaNotificationService.instance
        if (service != null) {
            service.updateNotification(currentSong, isPlaying)
        } else if (::appContext.isInitialized) {
            val intent = Intent(appContext, MediaNotificationService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                androidx.core.content.ContextCompat.startForegroundService(appContext, intent)
            } else {
                appContext.startService(intent)
            }
            Handler(Looper.getMainLooper()).postDelayed({
                MediaNotificationService.instance?.updateNotification(currentSong, isPlaying)
            }, 100)
        }
    }

    // ========== ExoPlayer Listener 实现 ==========

    fun handlePlayerReady(player: ExoPlayer) {
        Log.d(
            "MusicManager",
            ">>> ExoPlayer准备就绪！playWhenReady=${player.playWhenReady}, isPlaying=${player.isPlaying} <<<"
        )
        // Reaching ready counts as a successful load, so URL refresh retries start over.
        urlRefreshRetryCount = 0
        isPlaying = player.isPlaying

        listeners.forEach { it.onStateChanged(loopMode) }

        // 异常检测
        val duration = player.duration
        val expectedSec = currentSong?.duration ?: 0L
        val isAbnormal = if (expectedSec > 0) {
            // Abnormal means shorter than 60% of the expected length: 200 s expected →
            // 200×1000×60/100 = 120000 ms, so a 30000 ms track is abnormal. With no expected
            // length, any duration from 1 to 120000 ms counts. A non-positive (unknown) duration
            // never does.
            val expectedMs = expectedSec * 1000 * 60 / 100
            duration > 0 && duration < expectedMs
        } else {
            duration in 1..<120001
        }

        // Only one background re-search per song is allowed. The counter goes back to zero when a
        // song is started from the queue and after a replacement version has been switched in.
        if (isAbnormal && durationRetryCount < 1) {
            currentSong?.let { song ->
                Log.w("MusicManager", "检测到异常时长 ${duration}ms (期望${expectedSec}s)，后台重搜正常版本: ${song.name}")
                durationRetryCount++
                retrySearchForCorrectDuration(song, duration)
            }
        }

        // Progress, onSongStarted and the notification start only if the player is already playing
        // when it becomes ready.
        if (player.isPlaying) {
            startProgressMonitoring()
            listeners.forEach { it.onSongStarted(currentSong) }
            updateNotification()
        }
    }

    fun handlePlayerError(player: ExoPlayer, error: PlaybackException) {
        Log.e("MusicManager", "ExoPlayer播放错误: ${error.message}", error.cause)
        isPlaying = false

        // Classified by message text: any message containing "Permission" in any case counts, and
        // so does "Permission denied" in the cause's message.
        val isPermissionError = error.message?.contains("Permission denied") == true ||
                error.cause?.message?.contains("Permission denied") == true ||
                error.message?.contains("Permission", ignoreCase = true) == true

        // A url starting with "/" marks local file playback, as in createAndPreparePlayer.
        val isLocalFile = currentSong?.url?.startsWith("/") == true

        when {
            isPermissionError -> {
                notifyError("播放失败: 存储权限不足，请授权后重试")
                // A denied local file is replaced by an online URL. A denied remote URL is retried
                // unchanged after 200 ms, at most MAX_URL_REFRESH_RETRIES times.
                if (isLocalFile) {
                    Log.e("MusicManager", "本地文件权限被拒绝，尝试获取在线URL")
                    releasePlayerInternal(player)
                    fetchOnlineUrlForLocalFileFailure()
                    return
                }
                if (urlRefreshRetryCount++ >= MAX_URL_REFRESH_RETRIES) {
                    urlRefreshRetryCount = 0
                    return
                }
                retryPlayWithDelay(player)
                return
            }

            // A local file failing for another reason: the cache is handed to DownloadManager on
            // IO, the player is released, and an online URL is fetched.
            isLocalFile -> {
                currentSong?.let { song ->
                    Log.e("MusicManager", "本地缓存文件损坏: ${song.name}, 清除缓存")
                    scope.launch(Dispatchers.IO) {
                        DownloadManager.getInstance().handleAudioError(song)
                    }
                    releasePlayerInternal(player)
                    notifyError("歌曲损坏 正在清除缓存")
                    fetchOnlineUrlForLocalFileFailure()
                    return
                }
            }

            else -> {
                val cause = error.cause
                // IOException also covers the two subclasses named here and HTTP response-code
                // failures, so any I/O cause takes the refresh path.
                val isNetworkError =
                    cause is SocketException || cause is UnknownHostException || cause is IOException
                val isAuthError = when (cause) {
                    is HttpDataSource.InvalidResponseCodeException -> cause.responseCode == 403
                    else -> false
                }
                val isClientError = when (cause) {
                    is HttpDataSource.InvalidResponseCodeException -> {
                        val code = cause.responseCode
                        code in 400..499
                    }

                    else -> false
                }

                // Refresh-and-replay is tried while the counter is below the limit; after that the
                // counter resets and the local cache is tried.
                if ((isAuthError || isClientError || isNetworkError) && !isLocalFile) {
                    if (urlRefreshRetryCount < MAX_URL_REFRESH_RETRIES) {
                        urlRefreshRetryCount++
                        Log.d(
                            "MusicManager",
                            "URL可能已过期，尝试刷新URL (第${urlRefreshRetryCount}次)"
                        )
                        releasePlayerInternal(player)
                        refreshUrlAndRetry()
                        return
                    }
                    Log.w("MusicManager", "URL刷新重试已达上限，尝试本地缓存回退")
                    urlRefreshRetryCount = 0
                    if (tryLocalCacheFallback(player)) return
                }

                // Causes outside these classes also try the local cache before the error is
                // reported.
                if (!isLocalFile && tryLocalCacheFallback(player)) {
                    return
                }

                // Reset so the next source starts with a fresh retry count.
                urlRefreshRetryCount = 0
                Log.e("MusicManager", "播放失败: ${error.message}")
                notifyError("播放失败: ${error.message}")
            }
        }
    }

    fun handlePlaybackEnded(player: ExoPlayer) {
        Log.d("MusicManager", "播放完成，循环模式: $loopMode")
        isPlaying = false

        // ONE replays on the same player. ALL and RANDOM mark an auto-next as pending; a resumed
        // LifecycleOwner listener is then expected to call proceedAutoNext, while with no such
        // listener the queue advances at once.
        when (loopMode) {
            LoopMode.ONE -> {
                player.seekTo(0L)
                player.play()
                isPlaying = true
            }

            LoopMode.ALL, LoopMode.RANDOM -> {
                isAutoNextPending = true
                pendingAutoNextMode = loopMode
                val hasResumedListener = listeners.any { listener ->
                    listener is LifecycleOwner && listener.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                }
                // 有前台界面时交由界面处理，否则直接切歌
                if (hasResumedListener) {
                    listeners.forEach { it.onAutoNextPending() }
                } else {
                    proceedAutoNext()
                }
            }
        }
    }

    /**
     * Exceptions from release are ignored. Unlike releasePlayer, isPlaying is left as is; the
     * error handler has already cleared it.
     */
    private fun releasePlayerInternal(player: ExoPlayer) {
        try {
            player.release()
        } catch (e: Exception) {
        }
        currentPlayer = null
        exoPlayer = null
    }

    /**
     * After 200 ms on the main looper the song is played again through playCurrentSong with
     * whatever currentSong holds by then.
     */
    private fun retryPlayWithDelay(player: ExoPlayer) {
        releasePlayerInternal(player)
        Handler(Looper.getMainLooper()).postDelayed({ playCurrentSong(appContext) }, 200)
    }

    /**
     * Only isSongDownloaded is consulted here. currentSong is pointed at the cached path, and
     * isPlayingOfflineCache is not changed.
     */
    private fun tryLocalCacheFallback(player: ExoPlayer): Boolean {
        if (currentSong == null) return false
        val downloadManager = DownloadManager.getInstance()
        if (!downloadManager.isSongDownloaded(currentSong!!)) return false
        val localPath = downloadManager.getLocalSongPath(currentSong!!) ?: return false

        Log.d("MusicManager", "在线播放失败，尝试使用本地缓存: $localPath")
        currentSong = currentSong!!.copy(url = localPath)
        retryPlayWithDelay(player)
        return true
    }

    /**
     * Order: current song, clamped progress (only with a positive duration), pause if not playing,
     * loop mode, then the queue.
     */
    private fun syncStateToListener(listener: PlayerListener) {
        currentSong?.let { listener.onSongStarted(it) }
        exoPlayer?.let { player ->
            val position = player.currentPosition.toInt()
            val duration = player.duration.toInt()
            if (duration > 0) {
                listener.onProgressChanged(minOf(position, duration), duration)
            }
        }
        if (!isPlaying) listener.onPaused()
        listener.onStateChanged(loopMode)
        listener.onQueueChanged(playlist)
    }
}
