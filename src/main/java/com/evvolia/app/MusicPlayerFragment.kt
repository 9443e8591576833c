/*
 * Shows the current song (title, artist, round cover, seek bar, times, and the play, loop and
 * favorite icons) with a scrolling, time-synced lyric list, and slides in a preview page before an
 * automatic skip to the next song. Player and favorite callbacks arrive only between onResume and
 * onPause, when the fragment is registered as a listener. On a song change, updateNowPlaying picks
 * a lyric source in this order: LDDC JSON saved in SharedPreferences, then the in-memory
 * lyricCache, then fetchLddcLyrics with a LyricsLoader fallback. Every lyric result goes through
 * applyLddcLyrics, applyParsedLyric or onLyricLoaded, which replace lyricLines, lyricOffsetMs and
 * lyricWordByWord and reset currentLyricIndex. onProgressChanged then maps the playback position
 * to a line through LyricParser, and scrollToLine animates that line to the middle of the list.
 * Concurrent id sets and lyricSongId keep requests from repeating and stop late results from
 * landing on the wrong song.
 */
package com.evvolia.app

import app.song.adapter.LyricAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.ui.PlayerCallback
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.AutoDownloadManager
import coil.load
import coil.transform.CircleCropTransformation
import com.evvolia.app.databinding.FragmentMusicPlayerBinding
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger
import com.evvolia.app.util.LyricParser
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.launch
import layout.LayoutChangeListener
import app.lyrics2.LyricLine
import app.lyrics2.LyricWord
import app.lyrics2.ParsedLyric
import org.json.JSONObject
import recycler.LyricScrollListener
import app.async.TaskRunnable
import app.ui.ColorResources
import app.ui.MultiTypeHolder
import app.ui.DrawableResources
import app.ui.FavoriteChangeListener
import app.ui.LyricFallbackCoroutine
import app.ui.GradientTextRunnable
import app.ui.PlayMode as LoopMode
import app.ui.LyricsLoader
import app.ui.fetchLddcLyricsAsync
import app.ui.fetchTtmlMetadata
import app.ui.LyricsSyncLongClickListener
import app.ui.MusicPlayerClickListener
import app.ui.MusicPlayerLoadCoroutine
import app.ui.MusicPlayerSwipeListener
import app.ui.MusicSeekBarListener
import app.ui.PlayerAnimationRunnable
import app.ui.PlayerListener
import app.ui.ScrollSyncListener
import app.ui.ScrollToPositionRunnable
import app.ui.ServiceLocator
import app.ui.ViewIds

/**
 * Player and favorite callbacks only reach this fragment while it is resumed, because onResume
 * adds it as a listener and onPause removes it.
 */
class MusicPlayerFragment : Fragment(), PlayerListener, FavoriteChangeListener {

    /**
     * Set in onCreateView, so reading it any earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentMusicPlayerBinding

    /**
     * Each manager is created on first access by the initializer that ServiceLocator supplies.
     */
    val musicManager: MusicManager by lazy(ServiceLocator.musicManagerSecondary)
    val favoriteManager: FavoriteManager by lazy(ServiceLocator.favoriteManagerSecondary)
    val autoDownloadManager: AutoDownloadManager by lazy(ServiceLocator.autoDownloadManagerSecondary)
    /**
     * The adapter for the current page is built here with this fragment as its callback. The
     * preview page uses a separate adapter from ServiceLocator.
     */
    val lyricAdapter: LyricAdapter by lazy { LyricAdapter(PlayerCallback(this, 0)) }
    val previewAdapter: LyricAdapter by lazy(ServiceLocator.lyricAdapter)

    /**
     * The list is always swapped as a whole, never edited in place. While it is empty,
     * onProgressChanged and onResume skip lyric syncing altogether.
     */
    @JvmField var lyricLines: List<LyricLine> = emptyList()
    /**
     * updateNowPlaying sets this back to 0 on every call. It is passed with lyricOffsetMs to each
     * LyricParser time calculation.
     */
    @JvmField var lyricDelayMs = 0L
    /**
     * Taken from ParsedLyric.fileOffset. It is forced to 0 for LDDC lines and for TTML lines that
     * onLyricLoaded has re-timed.
     */
    var lyricOffsetMs = 0L
    /**
     * When true, applyLddcLyrics rejects line-level results and onLyricLoaded accepts only
     * XML/TTML text, so a word-level display is never replaced by a coarser one. It goes back to
     * false when the song changes.
     */
    var lyricWordByWord = false
    /**
     * -1 means no line is highlighted. It is reset whenever the lines change, so the next progress
     * tick highlights and scrolls afresh even if it lands on the same index number.
     */
    @JvmField var currentLyricIndex = -1
    @Volatile var lyricSongId = ""
    @Volatile var currentLyricSongId = ""

    /**
     * Counts delayed retries for the current song, to a maximum of 2. updateNowPlaying resets it
     * to 0.
     */
    var lyricRetryCount = 0
    /**
     * Gates the cover rotation. startCoverRotation does nothing while it is false, and the
     * lifecycle and playback callbacks clear it when they cancel the animation.
     */
    var coverSpinning = false

    /**
     * Holds the last parsed lyric per song id. updateNowPlaying applies TTML entries from here
     * directly, but still sends line-level entries through the LDDC fetch.
     */
    @JvmField val lyricCache = ConcurrentHashMap<String, ParsedLyric>()
    /**
     * Ids are added on the first LDDC try. Any later call for an id already in this set runs the
     * fallback at once and skips LDDC.
     */
    val lddcAttemptedIds: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet<String>()
    /**
     * An id in this set makes fetchLddcLyrics return without fetching and without running the
     * fallback.
     */
    val lddcSucceededIds: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet<String>()
    /**
     * Marks an LDDC request in flight. It is added just before the coroutine starts, and further
     * calls for the same id return without doing anything.
     */
    val lddcRequestingIds: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet<String>()

    /**
     * Because Set.add returns false for an id already present, fetchCustomApiMetadata starts at
     * most one metadata request per song id.
     */
    val ttmlRequestedIds: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet<String>()

    /**
     * Runs delayed lyric retries and the scroll-resume task on the main thread. Pending callbacks
     * are removed in onPause and onDestroyView.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * updateNowPlaying compares this with the current song id to tell a real song change from a
     * repeated refresh.
     */
    var displayedSongId = ""
    /**
     * Holds one entry per song id that has had requestCoverFetch.
     */
    val coverRequestedIds = LinkedHashSet<String>()

    /**
     * While true, progress callbacks leave the seek bar and current-time text alone, but
     * totalTimeText is still updated.
     */
    @JvmField var userSeeking = false
    /**
     * While true, a change of highlighted line still updates the adapter but does not auto-scroll.
     */
    @JvmField var userScrolling = false

    /**
     * Kept as a single instance so removeCallbacks can find and cancel it.
     */
    @JvmField val lyricScrollResumeTask = PlayerAnimationRunnable(this, 2)
    /**
     * Added to the lyric list in onViewCreated and removed in onDestroyView.
     */
    val lyricScrollListener = LyricScrollListener(1, this)

    /**
     * Paired with lastScrollLine so that scrollToLine ignores a request for the same line within
     * 300 ms.
     */
    var lastScrollTimeMs = 0L
    @JvmField var lastScrollLine = -1
    /**
     * The running smooth-scroll animation. It is cancelled before a new one starts and when the
     * view is destroyed.
     */
    var scrollAnimator: ValueAnimator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = FragmentMusicPlayerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The title view may be missing from the layout (findViewById can return null), so the
        // gradient is applied only when the view exists.
        val evvoliaTitle: TextView? = binding.root.findViewById(ViewIds.evvoliaTitle)
        if (evvoliaTitle != null) {
            val paint = evvoliaTitle.paint
            // The gradient runs across exactly the measured width of the text. For a 200 px title,
            // primary is at x=0 and accent at x=200, and CLAMP holds the end colors beyond that.
            val width = paint.measureText(evvoliaTitle.text.toString())
            val gradient = LinearGradient(
                0f, 0f, width, 0f,
                intArrayOf(
                    requireContext().getColor(ColorResources.primary),
                    requireContext().getColor(ColorResources.accent)
                ), floatArrayOf(0f, 1f), Shader.TileMode.CLAMP
            )
            paint.shader = gradient
            evvoliaTitle.invalidate()
        }

        // Each MusicPlayerClickListener gets this fragment and an integer that picks its action.
        // The same class is used with codes 0 to 5 in this fragment.
        binding.currentPage.playPauseButton.setOnClickListener(MusicPlayerClickListener(this, 3))
        binding.currentPage.loopButton.setOnClickListener(MusicPlayerClickListener(this, 4))
        binding.currentPage.favoriteButton.setOnClickListener(MusicPlayerClickListener(this, 5))
        binding.currentPage.seekBar.setOnSeekBarChangeListener(
            MusicSeekBarListener(this)
        )

        // The swipe threshold is 120 dp converted to pixels. At a density of 2.75 that is 330 px.
        val swipeThresholdPx = 120 * resources.displayMetrics.density
        val swipeScreenHeight = resources.displayMetrics.heightPixels.toFloat()
        // These Ref boxes are mutable holders shared with the listener, so touch start point,
        // active flag and direction last from one touch event to the next.
        val startY = Ref.FloatRef()
        val startX = Ref.FloatRef()
        val swipeActive = Ref.BooleanRef()
        val swipeDirection = Ref.IntRef()
        binding.root.setOnTouchListener(
            MusicPlayerSwipeListener(startY, startX, swipeActive, swipeDirection, this, swipeScreenHeight, swipeThresholdPx)
        )

        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.reverseLayout = false
        binding.currentPage.lyricRecyclerView.layoutManager = layoutManager
        binding.currentPage.lyricRecyclerView.adapter = lyricAdapter
        // A null itemAnimator turns off change animations, so setLines and notifyDataSetChanged
        // redraw rows without a cross-fade.
        binding.currentPage.lyricRecyclerView.itemAnimator = null
        binding.currentPage.lyricRecyclerView.addOnScrollListener(lyricScrollListener)
        binding.currentPage.lyricRecyclerView.setOnLongClickListener(
            LyricsSyncLongClickListener(this)
        )

        val primaryColor = requireContext().getColor(ColorResources.primary)
        val accentColor = requireContext().getColor(ColorResources.accent)
        val loadingTextView = binding.currentPage.loadingText
        // Posted to the view's queue, so the runnable runs on a later main-thread pass instead of
        // during onViewCreated.
        loadingTextView.post(
            GradientTextRunnable(loadingTextView, primaryColor, accentColor)
        )

        binding.root.addOnLayoutChangeListener(LayoutChangeListener(1, this))

        binding.root.post(PlayerAnimationRunnable(this, 1))

        binding.currentPage.compactModeButton.setOnClickListener(MusicPlayerClickListener(this, 0))

        binding.currentPage.coverReloadText.setOnClickListener(MusicPlayerClickListener(this, 2))

        binding.previewPage.lyricRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.previewPage.lyricRecyclerView.adapter = previewAdapter
        binding.previewPage.lyricRecyclerView.itemAnimator = null
        // 预览页仅显示封面和歌名，不显示歌词和控制器
        binding.previewPage.loadingText.visibility = View.GONE
        binding.previewPage.lyricTitleText.visibility = View.INVISIBLE
        binding.previewPage.lyricRecyclerView.visibility = View.INVISIBLE
        binding.previewPage.loadingLyricText.visibility = View.GONE
        // The preview controls are disabled, so taps on the preview page do nothing while it is
        // shown during an auto-next transition.
        binding.previewPage.playPauseButton.isEnabled = false
        binding.previewPage.loopButton.isEnabled = false
        binding.previewPage.favoriteButton.isEnabled = false
        binding.previewPage.seekBar.isEnabled = false

        // The first fill of the UI. updateNowPlaying also starts choosing a lyric source for the
        // current song.
        updateNowPlaying()
        updateLoopIcon()
        updateFavoriteIcon()
    }

    /**
     * Retries the lyric fetch with a delay that grows in a straight line, then gives up. It
     * returns when the fragment is not added, or when the song matches none of the current song's
     * id, its name or lyricSongId. Up to 2 retries are posted. A third call shows the give-up text
     * in the loading label and hides the list. updateNowPlaying resets the counter.
     */
    fun scheduleRetryLyricFetch(song: Song) {
        val currentSong = musicManager.currentSong
        if (currentSong?.id != song.id && currentSong?.name != song.name && lyricSongId != song.id || !isAdded) {
            Logger.d("MusicPlayerFragment", "\u76ee\u6807\u6b4c\u66f2\u5df2\u53d8\u5316\u6216Fragment\u5df2\u9500\u6bc1\uff0c\u4e0d\u518d\u91cd\u8bd5")
            return
        }
        var retryCount = lyricRetryCount
        if (retryCount < 2) {
            retryCount++
            lyricRetryCount = retryCount
            Logger.d("MusicPlayerFragment", "\u5ef6\u8fdf\u91cd\u8bd5\u83b7\u53d6\u6b4c\u8bcd ($retryCount/2): ${song.name}")
            // The delay uses the counter after it has been increased: retry 1 waits 1500 ms and
            // retry 2 waits 3000 ms.
            mainHandler.postDelayed(TaskRunnable(this, 9, song), lyricRetryCount * 1500L)
            return
        }
        Logger.w("MusicPlayerFragment", "\u6b4c\u8bcd\u83b7\u53d6\u91cd\u8bd5\u5df2\u8fbe\u4e0a\u9650(2\u6b21)\uff0c\u653e\u5f03: ${song.name}")
        binding.currentPage.loadingLyricText.text = "\u6682\u65e0\u6b4c\u8bcd"
        binding.currentPage.loadingLyricText.visibility = View.VISIBLE
        binding.currentPage.lyricRecyclerView.visibility = View.INVISIBLE
    }

    /**
     * Builds a comparison key by lowercasing in Locale.ROOT and removing spaces, ideographic
     * spaces, ASCII and full-width parentheses, hyphens and underscores. For example, "My Song
     * (Live)" becomes "mysonglive".
     */
    fun normalizeForMatch(text: String): String {
        val lower = text.lowercase(Locale.ROOT)
        return lower.replace(" ", "").replace("\u3000", "").replace("(", "").replace(")", "")
            .replace("\uff08", "").replace("\uff09", "").replace("-", "").replace("_", "")
    }

    /**
     * Handles lyric text loaded asynchronously. It checks the result still belongs to the current
     * song, writes it to the playlist and the current song, parses it, may re-time TTML to match
     * the lines on screen, then caches, displays and persists it. If the current song changed in
     * the meantime, it only logs.
     */
    fun onLyricLoaded(song: Song, loaded: Song) {
        if (lyricWordByWord) {
            // The first 20 characters after trimming decide the format. Text that starts with
            // "<?xml" or "<tt" (case ignored) is treated as TTML, and anything else counts as a
            // late line-level result.
            val head = loaded.lyric.trim().take(20)
            if (!head.startsWith("<?xml", true) && !head.startsWith("<tt", true)) {
                Logger.d("MusicPlayerFragment", "\u5f53\u524d\u5df2\u662f\u9010\u8bcd\u6b4c\u8bcd,\u5ffd\u7565\u8fdf\u5230\u7684\u884c\u7ea7LRC: ${loaded.name}")
                return
            }
        }
        val currentSong = musicManager.currentSong
        // Either an id match or a name match is enough to accept the result.
        if (currentSong != null && (currentSong.id == song.id || currentSong.name == song.name)) {
            Logger.d("MusicPlayerFragment", "\u5f02\u6b65\u83b7\u53d6\u5230\u6b4c\u8bcd: ${loaded.name}, \u957f\u5ea6=${loaded.lyric.length}")
            val playlist = musicManager.playlist.toMutableList()
            // Looks up the playlist entry by id first, then by name and artist together. The lyric
            // is stored under the id of the entry found, which can differ from song.id.
            var index = playlist.indexOfFirst { it.id == song.id }
            if (index == -1) {
                index = playlist.indexOfFirst { it.name == song.name && it.artist == song.artist }
            }
            if (index != -1) {
                musicManager.updateSongLyric(playlist[index].id, loaded.lyric)
            } else {
                Logger.w("MusicPlayerFragment", "\u64ad\u653e\u5217\u8868\u4e2d\u672a\u627e\u5230\u76ee\u6807\u6b4c\u66f2\u8fdb\u884c\u6b4c\u8bcd\u66f4\u65b0: ${song.name}")
            }
            // currentSong is read again after the playlist update. The lyric is updated only when its text
            // differs.
            if (musicManager.currentSong?.id == song.id || musicManager.currentSong?.name == song.name) {
                val latestSong = musicManager.currentSong
                if (latestSong != null && latestSong.lyric != loaded.lyric) {
                    musicManager.updateCurrentSongLyric(loaded.lyric)
                }
            }
            var parsed = LyricParser.parseLyric(loaded.lyric)
            val previousLines = lyricLines
            val lines = parsed.lines
            // 逐字歌词首行与已显示的行级歌词首行相差较大时，整体平移时间轴
            if (parsed.isTtml) {
                val wordFirstLine = lines.firstOrNull()
                if (wordFirstLine != null) {
                    val wordStart = wordFirstLine.time
                    val lineFirstLine = previousLines.firstOrNull()
                    if (lineFirstLine != null) {
                        val lineStart = lineFirstLine.time
                        // Worked example: the shown line-level lyrics start at 12000 ms and the
                        // TTML starts at 9000 ms, so shift is 3000 and every line and word moves
                        // 3000 ms later. A shift of 800 ms is below the 1500 ms limit and leaves
                        // the times alone. If no lines were on screen before, there is nothing to
                        // align with.
                        val shift = lineStart - wordStart
                        if (shift != 0L && abs(shift) >= 1500L) {
                            Logger.i("MusicPlayerFragment", "\u9010\u5b57\u6b4c\u8bcd\u65f6\u95f4\u8f74\u5bf9\u9f50: \u884c\u7ea7\u9996\u884c=${lineStart}ms, \u9010\u5b57\u9996\u884c=${wordStart}ms, \u504f\u79fb=${shift}ms")
                            val shiftedLines = lines.map { line ->
                                LyricLine.copy(
                                    line, line.time + shift,
                                    ArrayList(line.words.map { word ->
                                        LyricWord(word.startMs + shift, word.endMs + shift, word.text)
                                    }), null, null, 24
                                )
                            }
                            // The rebuilt result drops the parsed fileOffset and uses 0, because
                            // the shift is now built into every timestamp.
                            parsed = ParsedLyric(shiftedLines, 0L, true)
                        }
                    }
                }
            }
            lyricCache[song.id] = parsed
            lyricLines = parsed.lines
            lyricOffsetMs = parsed.fileOffset
            lyricWordByWord = parsed.isTtml
            lyricAdapter.setLines(lyricLines)
            // Reset so the next progress tick highlights and scrolls to the right line of the new
            // list.
            currentLyricIndex = -1
            if (lyricLines.isNotEmpty()) {
                showLyricState(true, false)
                Logger.d("MusicPlayerFragment", "\u6b4c\u8bcd\u663e\u793a\u6210\u529f: ${lines.size}\u884c")
                val songId = song.id
                val lyric = loaded.lyric
                // Saves the raw text under a "lyric_" key, separate from the "lddc_" JSON that
                // updateNowPlaying reads. Failures are swallowed, including the
                // IllegalStateException requireContext throws when the fragment is detached.
                try {
                    requireContext().getSharedPreferences("lyric_cache", Context.MODE_PRIVATE).edit()
                        .putString("lyric_$songId", lyric).apply()
                } catch (_: Exception) {}
            }
            return
        }
        Logger.w(
            "MusicPlayerFragment",
            "\u6b4c\u8bcd\u66f4\u65b0\u65f6\u6821\u9a8c\u5931\u8d25\uff0c\u5f53\u524d\u5df2\u5207\u6362\u6b4c\u66f2\u3002target=${song.id}(${song.name}), current=${currentSong?.id}(${currentSong?.name})"
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleans up everything that still points at the old view: the scroll listener, the pending
        // resume task and the scroll animator. It then resets the cover rotation to 0.
        binding.currentPage.lyricRecyclerView.removeOnScrollListener(lyricScrollListener)
        mainHandler.removeCallbacks(lyricScrollResumeTask)
        scrollAnimator?.cancel()
        scrollAnimator = null
        resetCoverAnimation()
    }

    override fun onPause() {
        super.onPause()
        // Unregisters both listeners, so no player callbacks touch the UI while the fragment is
        // paused. onResume registers them again.
        musicManager.removeMusicStateListener(this)
        favoriteManager.removeListener(this)
        mainHandler.removeCallbacks(lyricScrollResumeTask)
        // The rotation stops at its current angle. onResume starts it again only if music is still
        // playing.
        coverSpinning = false
        binding.currentPage.coverImageView.animate().cancel()
    }

    override fun onResume() {
        super.onResume()
        // Listeners are registered before the permission check. On the early-return path the
        // fragment stays registered but the permission overlay is shown.
        musicManager.addMusicStateListener(this)
        favoriteManager.addListener(this)
        // API 33 and later check READ_MEDIA_AUDIO, and older versions check READ_EXTERNAL_STORAGE.
        val storagePermission = if (Build.VERSION.SDK_INT >= 33)
            android.Manifest.permission.READ_MEDIA_AUDIO
        else
            android.Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(requireContext(), storagePermission) != PackageManager.PERMISSION_GRANTED) {
            showPermissionOverlay()
            return
        }
        if (isAdded) {
            binding.permissionMissingOverlay.visibility = View.GONE
        }
        val currentSong = musicManager.currentSong
        if (currentSong != null) {
            binding.currentPage.playPauseButton.setImageResource(
                if (musicManager.isExoPlayerPlaying) DrawableResources.ic_pause else DrawableResources.ic_play
            )
            // Brings the seek bar up to date straight away instead of waiting for the next
            // progress tick. coerceIn keeps the position within 0..duration; for example, a
            // position of 250000 with a duration of 240000 shows 240000, "4:00".
            val position = musicManager.currentPosition
            val duration = musicManager.duration
            if (duration > 0) {
                if (!userSeeking) {
                    binding.currentPage.seekBar.max = duration
                    binding.currentPage.seekBar.progress = position.coerceIn(0, duration)
                    binding.currentPage.currentTimeText.text = formatTime(position.coerceIn(0, duration))
                }
                binding.currentPage.totalTimeText.text = formatTime(duration)
            }
            // The same lyric sync as onProgressChanged, but only once playback has moved past 0.
            if (lyricLines.isNotEmpty() && position > 0) {
                val rawPosition = position.toLong()
                val newIndex = LyricParser.findCurrentLineIndex(
                    lyricLines, rawPosition, lyricDelayMs, lyricOffsetMs
                )
                val adjustedPos = LyricParser.adjustTime(rawPosition, lyricDelayMs, lyricOffsetMs)
                lyricAdapter.setPlaybackPosition(adjustedPos)
                if (newIndex >= 0 && newIndex != currentLyricIndex) {
                    currentLyricIndex = newIndex
                    lyricAdapter.setCurrentIndex(newIndex)
                    if (!userScrolling && isAdded) {
                        scrollToLine(newIndex)
                    }
                }
            }
        }
        updateNowPlaying()
        // Checking the flag keeps a second rotation loop from starting if one is already marked as
        // running.
        if (musicManager.isPlaying && !coverSpinning) {
            coverSpinning = true
            startCoverRotation()
        }
    }

    /**
     * Shows lyrics from LDDC or from the local JSON cache. Lines count as word-by-word when any
     * line has more than one word. A line-level result is ignored while word-level lines are on
     * screen. Otherwise the lines are cached with offset 0, saved as JSON and displayed. For
     * word-level lines with no translation and no romanization, a one-time metadata request
     * follows.
     */
    fun applyLddcLyrics(song: Song, lines: List<LyricLine>) {
        if (!isAdded) return
        val wordByWord = lines.any { it.words.size > 1 }
        if (lyricWordByWord && !wordByWord) {
            Logger.d("MusicPlayerFragment", "\u5f53\u524d\u5df2\u6709\u9010\u5b57\u6b4c\u8bcd\uff0c\u5ffd\u7565 LDDC \u884c\u7ea7\u7ed3\u679c: ${song.name}")
            return
        }
        Logger.d("MusicPlayerFragment", "LDDC \u6b4c\u8bcd\u6210\u529f: ${song.name}, ${lines.size}\u884c, \u9010\u5b57=$wordByWord")
        lyricCache[song.id] = ParsedLyric(lines, 0L, wordByWord)
        cacheLddcLyricsLocally(song.id, lines)
        lyricLines = lines
        lyricOffsetMs = 0L
        lyricWordByWord = wordByWord
        lyricAdapter.setLines(lines)
        currentLyricIndex = -1
        showLyricState(true, false)
        if (wordByWord) {
            val hasExtras = lines.any { !it.translation.isNullOrBlank() || !it.roman.isNullOrBlank() }
            if (!hasExtras) {
                fetchCustomApiMetadata(song.id)
            }
        }
    }

    /**
     * The parameter is not used. updateLoopIcon reads musicManager.loopMode itself.
     */
    override fun onStateChanged(loopMode: LoopMode) {
        updateLoopIcon()
    }

    /**
     * Applies a ParsedLyric only if songId is still lyricSongId, so a result for a song that has
     * been left behind is dropped. TTML lines with words but no translation or romanization
     * trigger a metadata fetch. If parsing gave no lines and the song is still current,
     * fetchLyrics starts a network lookup.
     */
    fun applyParsedLyric(songId: String, parsed: ParsedLyric) {
        if (lyricSongId != songId) return
        lyricLines = parsed.lines
        lyricOffsetMs = parsed.fileOffset
        lyricWordByWord = parsed.isTtml
        lyricAdapter.setLines(lyricLines)
        currentLyricIndex = -1
        if (parsed.isTtml && lyricLines.any { it.words.isNotEmpty() }
            && lyricLines.none { !it.translation.isNullOrBlank() || !it.roman.isNullOrBlank() }
        ) {
            fetchCustomApiMetadata(songId)
        }
        if (lyricLines.isNotEmpty()) {
            showLyricState(true, false)
            return
        }
        val currentSong = musicManager.currentSong
        if (currentSong != null && currentSong.id == songId) {
            Logger.d("MusicPlayerFragment", "\u672c\u5730\u6b4c\u8bcd\u89e3\u6790\u4e3a\u7a7a\uff0c\u5c1d\u8bd5\u5f02\u6b65\u83b7\u53d6, songId=$songId")
            fetchLyrics(currentSong)
        }
    }

    /**
     * Compact mode applies in multi-window, or when the root is smaller than 60% of the display in
     * either dimension. Example: on a 1080x2340 display, a 600 px wide root is below 648 px, so
     * the layout is compact. The method does nothing before layout, while width or height is 0.
     */
    fun updateCompactLayout() {
        val displayMetrics = resources.displayMetrics
        val width = binding.root.width
        val height = binding.root.height
        if (width > 0 && height > 0) {
            val compact = requireActivity().isInMultiWindowMode
                    || width < displayMetrics.widthPixels * 0.6f
                    || height < displayMetrics.heightPixels * 0.6f
            binding.currentPage.coverImageView.visibility = if (compact) View.GONE else View.VISIBLE
            binding.currentPage.lyricTitleText.visibility = if (compact) View.GONE else View.VISIBLE
            val adapter = lyricAdapter
            // A full rebind happens only when the mode actually changes, because every row has to
            // redraw in the new style.
            if (adapter.compact != compact) {
                adapter.compact = compact
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onQueueChanged(playlist: List<Song>) {}

    /**
     * Unlike onPaused, this sets the angle back to 0 as well as stopping the rotation.
     */
    fun resetCoverAnimation() {
        coverSpinning = false
        binding.currentPage.coverImageView.animate().cancel()
        binding.currentPage.coverImageView.rotation = 0f
    }

    /**
     * Keeps the current cover angle. startCoverRotation uses rotationBy, so a later start carries
     * on from that angle.
     */
    override fun onPaused() {
        updatePlayPauseIcon()
        coverSpinning = false
        binding.currentPage.coverImageView.animate().cancel()
    }

    fun fetchCustomApiMetadata(songId: String) {
        // The id is marked before the current-song check, so a call for a song that is not current
        // still uses up that id's single request.
        if (!ttmlRequestedIds.add(songId)) return
        val currentSong = musicManager.currentSong ?: return
        if (currentSong.id != songId) return
        Logger.d("MusicPlayerFragment", "TTML补元数据: ${currentSong.name}")
        lifecycleScope.launch { fetchTtmlMetadata(songId, currentSong) }
    }

    override fun onFavoritesChanged() {
        updateFavoriteIcon()
    }

    fun fetchLyrics(song: Song) {
        val targetSongId = song.id
        val targetSongName = song.name
        // Setting lyricSongId here makes applyParsedLyric accept results for this song and reject
        // results for any other.
        lyricSongId = targetSongId
        val retryCount = lyricRetryCount
        Logger.d("MusicPlayerFragment", "\u5f00\u59cb\u83b7\u53d6\u6b4c\u8bcd(LDDC\u4e3b\u6e90): targetSongId=$targetSongId, name=$targetSongName, retryCount=$retryCount")
        fetchLddcLyrics(song, LyricsLoader(this, song))
    }

    /**
     * If the storage permission is missing, this shows the overlay and pauses playback. Otherwise
     * it refreshes the now-playing views and starts the cover spin. It then hands the next songs
     * in the playlist to a TaskRunnable on a new thread.
     */
    override fun onSongStarted(song: Song?) {
        val perm = if (Build.VERSION.SDK_INT >= 33)
            android.Manifest.permission.READ_MEDIA_AUDIO
        else
            android.Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(requireContext(), perm) != PackageManager.PERMISSION_GRANTED) {
            showPermissionOverlay()
            musicManager.pause()
            return
        }
        if (isAdded) {
            binding.permissionMissingOverlay.visibility = View.GONE
        }
        updateNowPlaying()
        updateFavoriteIcon()
        binding.currentPage.playPauseButton.setImageResource(DrawableResources.ic_pause)
        if (!coverSpinning) {
            coverSpinning = true
            startCoverRotation()
        }
        if (song != null) {
            val playlist = musicManager.getPlaylist()
            if (playlist.isNotEmpty()) {
                val index = playlist.indexOfFirst { it.id == song.id }
                if (index >= 0) {
                    // Takes up to the five songs after the current one. For index 3 in a 7-song
                    // list, end is 7 and the sublist covers indexes 4 to 6. For the last song,
                    // index+1 equals end and nothing is started.
                    val end = minOf(index + 6, playlist.size)
                    if (index + 1 < end) {
                        val nextSongs = playlist.subList(index + 1, end)
                        Thread(TaskRunnable(nextSongs, 10, this)).start()
                    }
                }
            }
        }
    }

    /**
     * Checks are made in order. If the fragment is not added, or LDDC already succeeded, or a
     * request is in flight, it returns with no fallback. If LDDC was tried before, it runs the
     * fallback straight away. Otherwise it marks the id as attempted and in flight, shows the
     * loading text, and starts the async fetch, which receives the fallback.
     */
    fun fetchLddcLyrics(song: Song, fallback: () -> Unit) {
        Logger.d(
            "MusicPlayerFragment",
            "LDDC \u5c1d\u8bd5: ${song.id}, isAdded=$isAdded, \u5df2\u5c1d\u8bd5=${lddcAttemptedIds.contains(song.id)}, \u5df2\u6210\u529f=${lddcSucceededIds.contains(song.id)}, \u8bf7\u6c42\u4e2d=${lddcRequestingIds.contains(song.id)}"
        )
        if (!isAdded) return
        if (lddcSucceededIds.contains(song.id)) {
            Logger.d("MusicPlayerFragment", "LDDC \u5df2\u6210\u529f\u8fc7, \u8df3\u8fc7: ${song.name}")
            return
        }
        if (lddcRequestingIds.contains(song.id)) {
            Logger.d("MusicPlayerFragment", "LDDC \u8bf7\u6c42\u8fdb\u884c\u4e2d, \u7b49\u5f85\u5176\u5b8c\u6210: ${song.name}")
            return
        }
        if (!lddcAttemptedIds.add(song.id)) {
            Logger.d("MusicPlayerFragment", "LDDC \u5df2\u5c1d\u8bd5\u8fc7(\u5931\u8d25), \u76f4\u63a5\u8d70\u515c\u5e95: ${song.name}")
            fallback()
            return
        }
        lddcRequestingIds.add(song.id)
        binding.currentPage.loadingLyricText.text = "\u6b63\u5728\u4ece\u591a\u5e73\u53f0\u83b7\u53d6\u6b4c\u8bcd\u2026"
        binding.currentPage.loadingLyricText.visibility = View.VISIBLE
        binding.currentPage.lyricRecyclerView.visibility = View.INVISIBLE
        Logger.d("MusicPlayerFragment", "LDDC \u83b7\u53d6\u6b4c\u8bcd: ${song.name}, showLoading=true")
        lifecycleScope.launch { fetchLddcLyricsAsync(song, fallback) }
    }

    fun fetchLyricsFallback(song: Song) {
        val targetSongId = song.id
        val targetSongName = song.name
        val retryCount = lyricRetryCount
        Logger.d("MusicPlayerFragment", "YYK 兜底获取歌词: targetSongId=$targetSongId, name=$targetSongName, retryCount=$retryCount")
        // Runs in the fragment's lifecycleScope, not the view's, so it is tied to the fragment's
        // lifecycle rather than the view's.
        LyricFallbackCoroutine(song, this, targetSongId, targetSongName).launchIn(lifecycleScope)
    }

    override fun onAutoNextPending() {
        // With no view or no next song, the auto-advance goes ahead at once so that playback does
        // not stall waiting for an animation.
        if (!isAdded || view == null) {
            musicManager.proceedAutoNext()
            return
        }
        val nextSong = musicManager.peekNext()
        if (nextSong == null) {
            musicManager.proceedAutoNext()
            return
        }
        val height = resources.displayMetrics.heightPixels.toFloat()

        binding.previewPage.songNameText.text = nextSong.name
        binding.previewPage.artistText.text = nextSong.artist
        binding.previewPage.artistText.visibility = View.VISIBLE

        if (nextSong.cover.isNotEmpty()) {
            binding.previewPage.coverImageView.load(nextSong.cover) {
                crossfade(100)
                error(android.R.drawable.ic_menu_gallery)
            }
        } else {
            binding.previewPage.coverImageView.setImageResource(android.R.drawable.ic_menu_gallery)
        }
        // The preview page starts one screen height below, transparent and at 85% scale. Over 250
        // ms the current page moves up and fades out while the preview moves into place. On this
        // path the method does not call proceedAutoNext itself; the only follow-up is the end
        // action on the outgoing page.
        binding.previewPage.root.visibility = View.VISIBLE
        binding.previewPage.root.translationY = height
        binding.previewPage.root.alpha = 0f
        binding.previewPage.root.scaleX = 0.85f
        binding.previewPage.root.scaleY = 0.85f

        binding.currentPage.root.animate()
            .translationY(-height)
            .alpha(0f)
            .scaleX(0.85f)
            .scaleY(0.85f)
            .setDuration(250)
            .withEndAction(PlayerAnimationRunnable(this, 5))
            .start()
        binding.previewPage.root.animate()
            .translationY(0f)
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(250)
            .start()
    }

    override fun onPlaybackStopped() {
        updateNowPlaying()
        // Resets the progress display to zero and fully resets the cover rotation, including the
        // angle.
        binding.currentPage.seekBar.progress = 0
        binding.currentPage.currentTimeText.text = "0:00"
        binding.currentPage.totalTimeText.text = "0:00"
        resetCoverAnimation()
    }

    override fun onLoadingChanged(message: String, isLoading: Boolean) {
        if (isLoading) {
            // An empty message is replaced by the default loading text. INVISIBLE keeps the song
            // name's layout space, so the views around it do not shift.
            binding.currentPage.loadingText.text = message.ifEmpty { "正在加载..." }
            binding.currentPage.loadingText.visibility = View.VISIBLE
            binding.currentPage.songNameText.visibility = View.INVISIBLE
        } else {
            binding.currentPage.loadingText.visibility = View.GONE
            binding.currentPage.songNameText.visibility = View.VISIBLE
        }
    }

    fun requestCoverFetch(song: Song) {
        if (!coverRequestedIds.add(song.id)) return
        // Runs in the view lifecycle scope, so the fetch is cancelled when the view is destroyed.
        MusicPlayerLoadCoroutine(song, this, 1).launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onProgressChanged(currentPos: Int, totalDuration: Int) {
        if (!userSeeking) {
            binding.currentPage.seekBar.max = totalDuration
            binding.currentPage.seekBar.progress = currentPos
            binding.currentPage.currentTimeText.text = formatTime(currentPos)
        }
        // Total time is updated even while the user is seeking.
        binding.currentPage.totalTimeText.text = formatTime(totalDuration)

        if (lyricLines.isNotEmpty()) {
            val rawPosition = currentPos.toLong()
            val newIndex = LyricParser.findCurrentLineIndex(
                lyricLines, rawPosition, lyricDelayMs, lyricOffsetMs
            )
            // The adjusted position goes to the adapter on every tick for in-line word progress.
            // Only a change of line index highlights and scrolls. An index below 0, before the
            // first line, leaves the previous highlight in place.
            val adjustedPos = LyricParser.adjustTime(rawPosition, lyricDelayMs, lyricOffsetMs)
            lyricAdapter.setPlaybackPosition(adjustedPos)
            if (newIndex >= 0 && newIndex != currentLyricIndex) {
                currentLyricIndex = newIndex
                lyricAdapter.setCurrentIndex(newIndex)
                if (!userScrolling && isAdded) {
                    scrollToLine(newIndex)
                }
            }
        }
    }

    /**
     * Each call adds one full turn, 360 degrees over 12000 ms (30 degrees per second, linear),
     * starting from the current angle.
     */
    fun startCoverRotation() {
        if (!coverSpinning || !isAdded) return
        binding.currentPage.coverImageView.animate()
            .rotationBy(360f)
            .setDuration(12000)
            .setInterpolator(LinearInterpolator())
            .withEndAction(PlayerAnimationRunnable(this, 0))
            .start()
    }

    fun cacheLddcLyricsLocally(songId: String, lines: List<LyricLine>) {
        try {
            val prefs = requireContext().getSharedPreferences("lyric_cache", Context.MODE_PRIVATE)
            // Stored under "lddc_" plus the song id in the format written by buildLyricJson.
            // updateNowPlaying reads it back on the next song change. Write failures are ignored.
            prefs.edit().putString("lddc_$songId", buildLyricJson(lines)).apply()
        } catch (_: Exception) {}
    }

    fun scrollToLine(index: Int) {
        val layoutManager = binding.currentPage.lyricRecyclerView.layoutManager as? LinearLayoutManager ?: return
        val recyclerView = binding.currentPage.lyricRecyclerView

        val now = System.currentTimeMillis()
        // Throttle: a repeat request for the same line within 300 ms is dropped.
        if (index == lastScrollLine && now - lastScrollTimeMs < 300) return
        lastScrollLine = index
        lastScrollTimeMs = now

        val targetView = layoutManager.findViewByPosition(index)
        if (targetView == null) {
            val laidOutView = layoutManager.findViewByPosition(index)
            if (laidOutView != null) {
                val offset = ((recyclerView.height / 2) - (laidOutView.height / 2)).coerceAtLeast(0)
                layoutManager.scrollToPositionWithOffset(index, offset)
                return
            }
            // When the target row is not laid out, the list jumps to it with half the list height
            // as the offset. A posted ScrollToPositionRunnable then runs after the next layout
            // pass.
            layoutManager.scrollToPositionWithOffset(index, recyclerView.height / 2)
            recyclerView.post(ScrollToPositionRunnable(this, index, layoutManager, recyclerView))
            return
        }
        // Centers the row. Example: a list 1000 px high, a row 100 px high at top 700, and a
        // current scroll of 300 give offset 450, desired position 550 and dy 250.
        val offset = ((recyclerView.height / 2) - (targetView.height / 2)).coerceAtLeast(0)
        val currentTopPos = recyclerView.computeVerticalScrollOffset()
        val desiredScrollPos = (targetView.top + currentTopPos - offset).coerceAtLeast(0)
        val dy = desiredScrollPos - currentTopPos

        if (dy == 0) return

        scrollAnimator?.cancel()

        // The duration is 2.2 ms per pixel, clamped to 180–420 ms. dy 250 gives 550, clamped to
        // 420 ms; dy 50 gives 110, raised to 180 ms.
        val duration = (abs(dy) * 2.2f).toInt().coerceIn(180, 420).toLong()
        scrollAnimator = ValueAnimator.ofInt(0, dy).apply {
            setDuration(duration)
            setInterpolator(LinearInterpolator())
            // Each animation gets its own IntRef, so no value is carried over from an earlier
            // scroll.
            addUpdateListener(ScrollSyncListener(recyclerView, Ref.IntRef()))
            start()
        }
    }

    override fun onError(error: String) {
        Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Three display states: visible=false hides the title and list and removes the loading text;
     * (true, false) shows the list; (true, true) shows the loading text with the list hidden but
     * still taking space.
     */
    fun showLyricState(visible: Boolean, loading: Boolean) {
        binding.currentPage.lyricTitleText.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        binding.currentPage.lyricRecyclerView.visibility = if (visible && !loading) View.VISIBLE else View.INVISIBLE
        binding.currentPage.loadingLyricText.visibility = if (visible && loading) View.VISIBLE else View.GONE
    }

    fun showPermissionOverlay() {
        if (!isAdded) return
        binding.permissionMissingOverlay.visibility = View.VISIBLE
        // The click listener is set again on every call, replacing the previous one.
        binding.btnGrantPermission.setOnClickListener(MusicPlayerClickListener(this, 1))
    }

    /**
     * Refreshes the now-playing views and picks the lyric source. On a song change it first clears
     * the rotation and the previous song's lines. Then it loads the cover or requests one, resets
     * delay, target ids and retry count, and goes through the lyric sources in priority order.
     * With no current song it shows the empty state.
     */
    fun updateNowPlaying() {
        val noLines = emptyList<LyricLine>()
        val currentSong = musicManager.currentSong
        if (currentSong != null) {
            binding.currentPage.songNameText.text = currentSong.name
            binding.currentPage.artistText.text = currentSong.artist
            binding.currentPage.artistText.visibility = View.VISIBLE
            binding.currentPage.coverReloadText.visibility = View.GONE
            // Rotation and the last song's lyrics are reset only on a song change. Repeated calls
            // for the same song keep the current angle and lines.
            if (displayedSongId != currentSong.id) {
                binding.currentPage.coverImageView.animate().cancel()
                binding.currentPage.coverImageView.rotation = 0f
                coverSpinning = false
                lyricLines = noLines
                lyricWordByWord = false
                lyricAdapter.setLines(noLines)
                displayedSongId = currentSong.id
            }
            if (currentSong.cover.isNotEmpty()) {
                val previousCover = binding.currentPage.coverImageView.drawable
                // The previous drawable is used as the placeholder, so the old cover stays on
                // screen until the new one loads instead of flashing blank.
                binding.currentPage.coverImageView.load(currentSong.cover) {
                    transformations(CircleCropTransformation())
                    if (previousCover != null) {
                        placeholder(previousCover)
                    }
                    error(android.R.drawable.ic_menu_gallery)
                    listener(MultiTypeHolder(this@MusicPlayerFragment, currentSong, 0))
                }
            } else {
                binding.currentPage.coverImageView.setImageResource(android.R.drawable.ic_menu_gallery)
                binding.currentPage.coverReloadText.visibility = View.VISIBLE
                // With no cover URL, the reload hint is shown and a fetch is requested.
                // requestCoverFetch only goes ahead once per song id.
                requestCoverFetch(currentSong)
            }
            // These resets run on every call, even for the same song, so the retry count and delay
            // start again at zero whenever the now-playing view is refreshed.
            lyricDelayMs = 0L
            lyricSongId = currentSong.id
            currentLyricSongId = currentSong.id
            lyricRetryCount = 0
            val songId = currentSong.id
            var cachedJson: String? = ""
            try {
                cachedJson = requireContext().getSharedPreferences("lyric_cache", Context.MODE_PRIVATE)
                    .getString("lddc_$songId", "")
            } catch (_: Exception) {}
            // 读取本地缓存的 LDDC 歌词（buildLyricJson 生成的格式）
            val cachedLines: ArrayList<LyricLine>? = if (cachedJson != null && cachedJson.isNotBlank()) {
                try {
                    val array = JSONObject(cachedJson).optJSONArray("lines")
                    if (array == null) {
                        null
                    } else {
                        val lines = ArrayList<LyricLine>()
                        for (i in 0 until array.length()) {
                            val lineJson = array.getJSONObject(i)
                            val wordsJson = lineJson.optJSONArray("w")
                            val words = ArrayList<LyricWord>()
                            if (wordsJson != null) {
                                for (j in 0 until wordsJson.length()) {
                                    val wordJson = wordsJson.getJSONObject(j)
                                    val start = wordJson.optLong("s")
                                    val end = wordJson.optLong("e")
                                    val text = wordJson.optString("c")
                                    words.add(LyricWord(start, end, text))
                                }
                            }
                            val time = lineJson.optLong("t")
                            val text = lineJson.optString("x")
                            val translation = if (lineJson.has("tr")) lineJson.optString("tr") else null
                            val romanization = if (lineJson.has("ro")) lineJson.optString("ro") else null
                            lines.add(LyricLine(time, text, words, translation, romanization))
                        }
                        lines
                    }
                } catch (_: Exception) {
                    null
                }
            } else {
                null
            }
            // Priority: saved LDDC lines first, then a TTML entry in lyricCache, then a line-level
            // cached entry, then a lookup that depends on whether the song already carries lyric
            // text.
            if (cachedLines != null && cachedLines.isNotEmpty()) {
                applyLddcLyrics(currentSong, cachedLines)
            } else {
                val cached = lyricCache[currentSong.id]
                if (cached != null) {
                    if (cached.isTtml) {
                        applyParsedLyric(currentSong.id, cached)
                    } else {
                        fetchLddcLyrics(currentSong, LyricsLoader(this, currentSong, cached, 2))
                    }
                } else if (currentSong.lyric.isEmpty()) {
                    lyricLines = noLines
                    lyricOffsetMs = 0L
                    lyricWordByWord = false
                    lyricAdapter.setLines(noLines)
                    currentLyricIndex = -1
                    binding.currentPage.loadingLyricText.text = "\u52a0\u8f7d\u4e2d\u2026\u2026"
                    showLyricState(true, true)
                    fetchLddcLyrics(currentSong, LyricsLoader(this, currentSong, 1))
                } else {
                    fetchLddcLyrics(currentSong, LyricsLoader(this, currentSong, 2))
                }
            }
        } else {
            // No current song: the lyrics are cleared, the lyric area is hidden, the default
            // background is restored and the rotation is reset.
            binding.currentPage.songNameText.text = "\u6682\u65e0\u64ad\u653e"
            binding.currentPage.artistText.visibility = View.GONE
            binding.currentPage.coverImageView.setImageResource(android.R.drawable.ic_menu_gallery)
            lyricAdapter.setLines(noLines)
            lyricLines = noLines
            lyricWordByWord = false
            currentLyricIndex = -1
            showLyricState(false, false)
            binding.root.setBackgroundResource(DrawableResources.gradient_background_modern)
            resetCoverAnimation()
        }
        updatePlayPauseIcon()
    }

    fun updateFavoriteIcon() {
        val currentSong = musicManager.currentSong
        // The icon is tinted light red when the current song is a favorite, and uses the
        // on_primary color otherwise.
        val color = if (currentSong != null && favoriteManager.isFavorite(currentSong)) {
            requireContext().getColor(android.R.color.holo_red_light)
        } else {
            requireContext().getColor(ColorResources.on_primary)
        }
        binding.currentPage.favoriteButton.setColorFilter(color)
    }

    fun updateLoopIcon() {
        // The loop mode ordinals 0, 1 and 2 map to three tint colors, and any other ordinal
        // throws.
        val color = when (musicManager.loopMode.ordinal) {
            0 -> requireContext().getColor(ColorResources.on_primary)
            1 -> requireContext().getColor(ColorResources.accent)
            2 -> requireContext().getColor(android.R.color.holo_orange_light)
            else -> throw NoWhenBranchMatchedException()
        }
        binding.currentPage.loopButton.imageTintList = ColorStateList.valueOf(color)
    }

    fun updatePlayPauseIcon() {
        binding.currentPage.playPauseButton.setImageResource(
            if (musicManager.isExoPlayerPlaying || musicManager.isPlaying) DrawableResources.ic_pause
            else DrawableResources.ic_play
        )
    }

    companion object {
        @JvmStatic
        fun formatOffset(offsetMs: Long): String {
            // A sign is added by hand only for values of 0 or more, because format already puts
            // "-" on negative numbers. So 1500 gives "+1.5s" and -1200 gives "-1.2s". The default
            // locale decides the decimal separator.
            return String.format((if (offsetMs >= 0L) "+" else "") + "%.1fs", offsetMs / 1000.0)
        }

        @JvmStatic
        fun formatTime(timeMs: Int): String {
            // Formats as minutes:seconds, and minutes do not roll over into hours. 245000 gives
            // "4:05" and 3725000 gives "62:05".
            return String.format("%d:%02d", timeMs / 60000, timeMs / 1000 % 60)
        }

        @JvmStatic
        fun buildLyricJson(lines: List<LyricLine>): String {
            val builder = StringBuilder("{\"v\":1,\"lines\":[")
            lines.forEachIndexed { lineIndex, line ->
                if (lineIndex > 0) {
                    builder.append(',')
                }
                builder.append("{\"t\":")
                builder.append(line.time)
                builder.append(",\"x\":")
                builder.append(JSONObject.quote(line.text))
                builder.append(",\"w\":[")
                line.words.forEachIndexed { wordIndex, word ->
                    if (wordIndex > 0) {
                        builder.append(',')
                    }
                    builder.append("{\"s\":")
                    builder.append(word.startMs)
                    builder.append(",\"e\":")
                    builder.append(word.endMs)
                    builder.append(",\"c\":")
                    builder.append(JSONObject.quote(word.text))
                    builder.append('}')
                }
                builder.append(']')
                val translation = line.translation
                if (translation != null && translation.isNotBlank()) {
                    builder.append(",\"tr\":")
                    builder.append(JSONObject.quote(translation))
                }
                val romanization = line.roman
                if (romanization != null && romanization.isNotBlank()) {
                    builder.append(",\"ro\":")
                    builder.append(JSONObject.quote(romanization))
                }
                builder.append('}')
            }
            return builder.append("]}").toString()
        }
    }
}
