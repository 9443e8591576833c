/*
 * Keeps one overlay view while the service runs. onStartCommand attaches it only when overlay
 * permission is granted and the view is not yet attached, and onDestroy detaches it and clears
 * every reference. The public fields are shared with the listener objects built in
 * showFloatWindow, each of which holds this instance; FloatPlayerListener stays registered with
 * MusicManager from onCreate to onDestroy. Lyrics are cached per song: currentSongId records whose
 * lines lyricLines holds, updateSongInfo resets them when the song changes, and updateLyric picks
 * the line for a position. The only background step is the IO lyric fetch, whose result is written
 * back on the main scope.
 */
package com.evvolia.app

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import app.lyrics2.LyricLine
import app.ui.FloatPlayerListener
import app.ui.FloatWindowClickListener
import app.ui.FloatWindowTouchListener
import app.ui.FloatWindowDragListener
import app.ui.fetchSongLyrics
import com.evvolia.app.databinding.FloatWindowBinding
import com.evvolia.app.util.LyricParser
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 桌面歌词浮窗：在其他应用之上显示当前歌曲、当前歌词行、进度，以及播放/暂停、下一首、收起和关闭。
 * Shown only while the overlay permission is granted; it follows the player through FloatPlayerListener.
 */
class FloatWindowService : Service() {

    /**
     * Set in onCreate, so it exists before onStartCommand can attach the view.
     */
    @JvmField var windowManager: WindowManager? = null
    @JvmField var floatView: View? = null
    @JvmField var layoutParams: WindowManager.LayoutParams? = null
    /**
     * Prevents adding the view a second time when the service is started again while already
     * showing.
     */
    @JvmField var attached = false
    /**
     * True while the lyric, progress and time rows are hidden by toggleCompact.
     */
    @JvmField var collapsed = false
    /**
     * applyScale never writes this field; it takes the scale as a parameter, so whoever calls it
     * is responsible for keeping this value in step.
     */
    @JvmField var scale = 1f
    /**
     * Set in showFloatWindow. Before then the safe calls in the update methods turn them into
     * no-ops.
     */
    @JvmField var progressBar: ProgressBar? = null
    @JvmField var timeText: TextView? = null
    @JvmField var songNameText: TextView? = null
    @JvmField var lyricText: TextView? = null
    /**
     * Parsed lines for currentSongId. An empty list means no lyric is known yet, which both
     * updateSongInfo and updateLyric treat as the cue to look again.
     */
    @JvmField var lyricLines: List<LyricLine> = emptyList()
    /**
     * Id of the song whose lines lyricLines holds; it is compared with the current song's id to
     * detect a song change.
     */
    @JvmField var currentSongId = ""
    private var binding: FloatWindowBinding? = null
    /**
     * A single listener instance, so the same object that is added in onCreate is the one removed
     * in onDestroy.
     */
    private val playerListener = FloatPlayerListener(this)
    /**
     * Runs on the main dispatcher and is cancelled in onDestroy, which drops any pending lyric
     * fetch.
     */
    private val scope = MainScope()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        MusicManager.getInstance().addMusicStateListener(playerListener)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without overlay permission the service stops immediately and never inflates or adds the
        // view.
        if (!Settings.canDrawOverlays(this)) {
            stopSelf()
            return START_NOT_STICKY
        }
        if (!attached) showFloatWindow()
        return START_NOT_STICKY
    }

    private fun showFloatWindow() {
        val b = FloatWindowBinding.inflate(LayoutInflater.from(this))
        binding = b
        floatView = b.root
        progressBar = b.floatProgress
        timeText = b.floatTime
        songNameText = b.floatSongName
        lyricText = b.floatLyric
        // All four buttons share FloatWindowClickListener and are told apart by the integer passed
        // with each one.
        b.floatPlayPause.setOnClickListener(FloatWindowClickListener(this, 0))
        b.floatClose.setOnClickListener(FloatWindowClickListener(this, 1))
        b.floatClose.setOnTouchListener(FloatWindowTouchListener())
        b.floatNext.setOnClickListener(FloatWindowClickListener(this, 2))
        b.floatEye.setOnClickListener(FloatWindowClickListener(this, 3))
        // Each drag listener gets its own Ref holders, so values recorded during one gesture are
        // not shared between the title and the two handles. The handles are given modes 1 and 2.
        b.floatSongName.setOnTouchListener(FloatWindowDragListener(this, Ref.IntRef(), Ref.IntRef(), Ref.FloatRef(), Ref.FloatRef()))
        b.floatDragHandle.setOnTouchListener(FloatWindowDragListener(Ref.IntRef(), this, Ref.IntRef(), Ref.FloatRef(), Ref.FloatRef(), 1))
        b.floatResizeHandle.setOnTouchListener(FloatWindowDragListener(Ref.IntRef(), this, Ref.IntRef(), Ref.FloatRef(), Ref.FloatRef(), 2))
        // API 26 and later require TYPE_APPLICATION_OVERLAY for overlays; older releases use
        // TYPE_PHONE.
        val type = if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
        // Width is 300 dp converted to pixels, for example 900 px at density 3.0.
        // FLAG_NOT_FOCUSABLE leaves key input with whatever window is underneath.
        val params = WindowManager.LayoutParams(
            (300 * resources.displayMetrics.density).toInt(), WindowManager.LayoutParams.WRAP_CONTENT, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        )
        // TOP|START makes x and y offsets from the top-left corner. y starts 100 dp down, for
        // example 300 px at density 3.0.
        params.gravity = Gravity.TOP or Gravity.START
        params.y = (100 * resources.displayMetrics.density).toInt()
        layoutParams = params
        windowManager?.addView(b.root, params)
        // Set only after addView has returned.
        attached = true
        // Initial fill, so the window shows the current song and the correct button icon before
        // any player callback arrives.
        updateSongInfo()
        updatePlayPauseIcon()
    }

    fun updateSongInfo() {
        val song = MusicManager.getInstance().currentSong
        songNameText?.text = if (song != null) "${song.name} - ${song.artist}" else "暂无播放"
        // A repeat call for the same song only refreshes the title; lyrics are parsed once per
        // song id.
        if (song != null && song.id != currentSongId) {
            currentSongId = song.id
            lyricLines = LyricParser.parseLyric(song.lyric).lines
            // Cleared so the previous song's line does not linger until the next updateLyric.
            lyricText?.text = ""
            // A song whose lyric text is not stored (the page keeps the lyric pipeline's lines to itself)
            // has its lines asked for here.
            if (lyricLines.isEmpty()) scope.launch {
                val lines = withContext(Dispatchers.IO) { MusicManager.getInstance().fetchSongLyrics(song) }
                // The id check discards lines that arrive after the song has changed again. A null
                // result leaves lyricLines empty, so updateLyric can still pick up song.lyric
                // later.
                if (lines != null && currentSongId == song.id) lyricLines = lines
            }
        }
    }

    fun updateLyric(positionMs: Int) {
        // The song's lyric may arrive after it started; it is read again while none is shown.
        val song = MusicManager.getInstance().currentSong
        // For example, a song starts with no lyric text and lyricLines stays empty; once
        // song.lyric is filled in, the next position update parses it. The id check stops another
        // song's text from being used before updateSongInfo has seen that song.
        if (lyricLines.isEmpty() && song != null && song.id == currentSongId && song.lyric.isNotEmpty()) {
            lyricLines = LyricParser.parseLyric(song.lyric).lines
        }
        // A negative index means no line applies, and the shown lyric is blanked.
        val index = LyricParser.findCurrentLineIndex(lyricLines, positionMs.toLong())
        lyricText?.text = if (index >= 0) lyricLines[index].text else ""
    }

    fun updatePlayPauseIcon() {
        val manager = MusicManager.getInstance()
        // Either playing flag shows the pause icon. Both are read from MusicManager at call time,
        // not cached here.
        binding?.floatPlayPause?.setImageResource(
            if (manager.isExoPlayerPlaying || manager.isPlaying) android.R.drawable.ic_media_pause
            else android.R.drawable.ic_media_play
        )
    }

    /** Collapsed, only the title row stays; a tap on it (FloatWindowDragListener mode 0) expands it again. */
    fun toggleCompact() {
        // Does nothing until the window has been inflated.
        val b = binding ?: return
        collapsed = !collapsed
        val visibility = if (collapsed) View.GONE else View.VISIBLE
        b.floatLyric.visibility = visibility
        b.floatProgress.visibility = visibility
        (b.floatTime.parent as View).visibility = visibility
        try {
            // Re-applies the same layoutParams to the window. Any exception is swallowed, so
            // toggling never crashes the service.
            windowManager?.updateViewLayout(b.root, layoutParams)
        } catch (_: Exception) {}
    }

    fun getScreenMetrics(): DisplayMetrics = resources.displayMetrics

    /**
     * Sizes are set from fixed bases, not from the current sizes, so calls do not compound:
     * applyScale(2f) twice still gives 28, 32 and 24 sp.
     */
    fun applyScale(scale: Float) {
        val b = binding ?: return
        b.floatSongName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f * scale)
        b.floatLyric.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f * scale)
        b.floatTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f * scale)
    }

    override fun onDestroy() {
        // The listener is removed first, so no player callback reaches views that are being torn
        // down.
        MusicManager.getInstance().removeMusicStateListener(playerListener)
        scope.cancel()
        try {
            // Errors from removeView are ignored so that teardown always goes on to clear the
            // fields below.
            if (attached && floatView != null) windowManager?.removeView(floatView)
        } catch (_: Exception) {}
        floatView = null
        attached = false
        binding = null
        instance = null
        super.onDestroy()
    }

    companion object {
        /**
         * Static handle to the running service; null before onCreate and again after onDestroy.
         */
        @JvmField
        var instance: FloatWindowService? = null

        /**
         * Delegates to MusicPlayerFragment.formatTime, so the window shows times in the same
         * format as the player page.
         */
        @JvmStatic
        fun formatTime(timeMs: Int): String = MusicPlayerFragment.formatTime(timeMs)
    }
}
