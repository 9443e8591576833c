/*
 * Hosts the paged main screen with its bottom navigation and wires up the shared singletons the
 * rest of the app reads. onCreate installs a crash handler and initialises the auth, favorites,
 * download, music, playlist, stats and update managers. It then starts work by posting tasks onto
 * three main-looper Handlers, which onDestroy empties again. onPermissionsReady is the entry point
 * for the later startup coroutines, all launched in lifecycleScope so they stop with the activity.
 * Every dialog here is non-cancelable with a transparent window background.
 */
package com.evvolia.app

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.ui.AnnouncementDismissListener
import app.ui.AppUpdateManager
import app.ui.CountdownRunnable
import app.ui.CrashLogHandler
import app.ui.DailyAnnouncementCallback
import app.ui.DownloadDialogViews
import app.ui.ListeningStatsManager
import app.ui.MainActivityClickListener
import app.ui.MainActivityTask
import app.ui.MainDialogClickListener
import app.ui.MainPermissionListener
import app.ui.MainStartupTask
import app.ui.MainTimerTask
import app.ui.PlaylistManager
import app.ui.UiActionContinuation
import app.ui.VersionChecker
import app.ui.VersionInfo
import com.evvolia.app.adapter.ViewPagerAdapter
import com.evvolia.app.api.ApiClient
import com.evvolia.app.databinding.ActivityMainBinding
import com.evvolia.app.model.Song
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * 主界面：五个页面的 ViewPager2 与底部导航，启动时申请权限并运行启动流程（版本检查、公告、心跳、缓存清理）。
 */
class MainActivity : AppCompatActivity() {

    companion object {
        // 本进程内是否已自动播放过收藏
        @JvmField
        var autoPlayDone = false

        // 界面是否在前台
        @JvmField
        var isActive = false

        @JvmStatic
        fun formatFileSize(bytes: Long): String = DownloadManager.getInstance().formatFileSize(bytes)

        /**
         * 公告对话框：至少阅读 minReadSeconds 秒后才能关闭。fromPoll 为轮询发现的新公告，关闭时不记录当天日期。
         */
        @JvmStatic
        fun showAnnouncementDialog(
            activity: MainActivity, title: String, content: String, prefs: SharedPreferences,
            today: String, minReadSeconds: Int, fromPoll: Boolean
        ) {
            // Showing a window for a finishing or destroyed activity would fail, so the call
            // returns without a dialog.
            if (activity.isFinishing || activity.isDestroyed) return
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_announcement, null)
            view.findViewById<TextView>(R.id.dialogTitle).text = title
            view.findViewById<TextView>(R.id.dialogMessage).text = content
            val readTimeText = view.findViewById<TextView>(R.id.readTimeText)
            val button = view.findViewById<AppCompatButton>(R.id.btnConfirm)
            val dialog = AlertDialog.Builder(activity).setView(view).setCancelable(false).create()
            val handler = Handler(Looper.getMainLooper())
            // A mutable Int box shared with CountdownRunnable, starting at minReadSeconds, so the
            // countdown can change it between ticks.
            val remaining = Ref.IntRef().apply { element = minReadSeconds }
            val countdown = CountdownRunnable(remaining, readTimeText, minReadSeconds, button, handler, activity)
            // Example: minReadSeconds 5 starts the label at 5 remaining and puts the same number
            // on the disabled button. Because of setCancelable(false), only that button can close
            // the dialog.
            readTimeText.text = "请阅读 $minReadSeconds 秒后关闭（剩余 $minReadSeconds 秒）"
            button.text = "请阅读 $minReadSeconds 秒"
            button.isEnabled = false
            // The dismiss listener gets the same handler and countdown plus fromPoll, today and
            // prefs, which is everything it needs to stop the ticks and handle the date record.
            button.setOnClickListener(AnnouncementDismissListener(handler, countdown, fromPoll, today, prefs, dialog))
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
            // The first tick is posted one second after show, so the initial texts set above stay
            // for that first second.
            handler.postDelayed(countdown, 1000L)
        }

        /** 版本标签：当前版本，有更新时附上新版本号。 */
        @JvmStatic
        fun updateVersionText(activity: MainActivity, info: VersionInfo?) {
            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            // A null versionName falls back to the label v1.0.
            val current = "v${packageInfo.versionName ?: "1.0"}"
            // The long version code keeps this comparison correct on every API level. Example:
            // installed versionName 1.2 with code 12, and info with version 1.4 and code 14, give
            // "v1.2 → v1.4". A null info, or a code of 12 or less, shows only "v1.2".
            val hasNewer = info != null && info.versionCode > PackageInfoCompat.getLongVersionCode(packageInfo)
            activity.binding.versionText.text = if (hasNewer) "$current → v${info!!.version}" else current
            activity.binding.versionText.post(MainActivityTask(activity, 0))
        }
    }

    /**
     * All of these are assigned in onCreate, and classes handed this activity reach them through
     * it, so none may be read before onCreate runs.
     */
    lateinit var binding: ActivityMainBinding
    lateinit var authManager: AuthManager
    lateinit var favoriteManager: FavoriteManager
    lateinit var playlistManager: PlaylistManager
    lateinit var appUpdateManager: AppUpdateManager
    lateinit var versionChecker: VersionChecker

    @JvmField
    var favoritesFragment: FavoritesFragment? = null

    // 公告轮询（30 秒）、音乐缓存清理（30 分钟）和心跳（30 秒）各用一个 Handler
    @JvmField
    val periodicHandler = Handler(Looper.getMainLooper())
    @JvmField
    val periodicRunnable = MainTimerTask(this, 0)
    @JvmField
    val cacheHandler = Handler(Looper.getMainLooper())
    @JvmField
    val heartbeatHandler = Handler(Looper.getMainLooper())

    /**
     * Both launchers are registered while the activity is constructed, because
     * registerForActivityResult must be called before the activity is started. One
     * MainPermissionListener class serves several callbacks here and in onCreate, told apart by
     * its second argument.
     */
    @JvmField
    val settingsLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), MainPermissionListener(this, 1) as ActivityResultCallback<Map<String, Boolean>>)
    @JvmField
    val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), MainPermissionListener(this, 0) as ActivityResultCallback<Boolean>)

    // 更新下载
    @JvmField
    var downloadDialog: Dialog? = null
    @JvmField
    var updateDownloaded = false
    @JvmField
    var pendingUpdate: VersionInfo? = null
    @JvmField
    var updateVersionGap = 0
    @JvmField
    var cacheCleanupScheduled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installed first so that later setup failures are covered. The previous default handler
        // is passed in instead of being discarded.
        Thread.setDefaultUncaughtExceptionHandler(CrashLogHandler(this, Thread.getDefaultUncaughtExceptionHandler()))
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, MainPermissionListener(this, 0))

        // 其他地方都不初始化的单例
        authManager = AuthManager.getInstance().also { it.init(this) }
        // Managers that outlive this screen get applicationContext, not the activity.
        favoriteManager = FavoriteManager.getInstance().also { it.init(applicationContext, ApiClient.authApi) }
        DownloadManager.getInstance().init(applicationContext)
        MultiThreadDownloader.getInstance().init(this)
        MusicManager.getInstance().apply {
            appContext = applicationContext
            // Registered here and undone by unregisterNetworkCallback in onDestroy.
            initNetworkMonitor(this@MainActivity)
        }
        playlistManager = PlaylistManager.getInstance().also {
            it.init(this, ApiClient.authApi)
        }
        // The stats instance is stored in a static field and reused by later activities in the
        // same process. It is re-pointed at this activity and API each time.
        val stats = ListeningStatsManager.instance ?: ListeningStatsManager().also { ListeningStatsManager.instance = it }
        stats.activity = this
        stats.authApi = ApiClient.authApi
        MusicManager.getInstance().addMusicStateListener(stats)
        authManager.addAuthStateListener(stats)
        if (authManager.isLoggedIn()) stats.onChanged(true) // 已登录启动：记录上线并从服务器取回听歌时长
        appUpdateManager = AppUpdateManager.getInstance().also { it.init(this) }
        versionChecker = VersionChecker(this)

        // 页面与底部导航双向同步
        binding.viewPager.adapter = ViewPagerAdapter(this)
        // Navigation clicks go to listener kind 2. The callback below mirrors page changes by
        // checking the menu item at the same index, so menu item i must match page i.
        binding.bottomNavigationView.setOnItemSelectedListener(MainPermissionListener(this, 2))
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                binding.bottomNavigationView.menu.getItem(position).isChecked = true
            }
        })

        updateVersionText(this, null)
        binding.root.post(MainActivityTask(this, 1))
        // The heartbeat and cache tasks start right away on the handlers that onDestroy clears.
        heartbeatHandler.post(MainTimerTask(this, 2))
        cacheHandler.post(MainTimerTask(this, 1))
    }

    override fun onResume() {
        super.onResume()
        // isActive is static, so when two instances overlap, the latest onResume or onPause
        // decides its value.
        isActive = true
    }

    override fun onPause() {
        super.onPause()
        isActive = false
    }

    override fun onDestroy() {
        // A null token removes every pending runnable and message, stopping all repeating work
        // before the activity is gone.
        periodicHandler.removeCallbacksAndMessages(null)
        cacheHandler.removeCallbacksAndMessages(null)
        heartbeatHandler.removeCallbacksAndMessages(null)
        MusicManager.getInstance().unregisterNetworkCallback()
        super.onDestroy()
    }

    /** 权限就绪后的启动流程：版本检查、自动播放收藏、刷新收藏与歌单、公告与自启动提示、已下载更新的安装提示。 */
    fun onPermissionsReady() {
        // Each kind runs as its own coroutine in lifecycleScope, so they do not wait for each
        // other and are cancelled when the activity is destroyed. Kind 1 joins only when
        // isUpdateFileReady reports true.
        for (kind in intArrayOf(0, 2, 4, 6)) lifecycleScope.launch(block = MainStartupTask(this, kind))
        if (appUpdateManager.isUpdateFileReady()) lifecycleScope.launch(block = MainStartupTask(this, 1))
    }

    fun showPermissionDialog() {
        val (dialog, primary, secondary) = updateStyleDialog(
            "需要存储权限", "EvvoLia 需要读取音频的权限才能播放本地缓存的音乐，请在设置中开启。"
        )
        primary.text = "去设置"
        // Click listener kind 0 handles the primary button; the secondary button only closes the
        // dialog.
        primary.setOnClickListener(MainActivityClickListener(this, 0))
        secondary.visibility = View.VISIBLE
        secondary.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun openAppSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }

    fun goToAutoStartSettings() = MainActivityClickListener(this, 4).onClick(binding.root)

    /**
     * 启动时和个人页"查看公告"调用。每天只自动弹出一次；silent 为 true 时直接显示，也不记为当天已读。
     */
    fun checkAnnouncement(silent: Boolean) {
        val prefs = getSharedPreferences("evvolia_announcement", MODE_PRIVATE)
        // The default-locale day string is the once-per-day key, so the stored value must use the
        // same pattern for the comparison to match.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // Without a stored date the comparison fails, so the first launch always fetches.
        if (!silent && prefs.getString("announcement_last_show_date", "") == today) return
        ApiClient.authApi.getAnnouncement().enqueue(DailyAnnouncementCallback(prefs, this, if (silent) "" else today))
    }

    fun autoPlayFavorites() {
        // The flag is set before the checks below, so an empty favorites list or an already
        // playing song still uses up the one attempt for this process.
        if (autoPlayDone) return
        autoPlayDone = true
        val favorites = favoriteManager.getFavoriteSongs()
        val musicManager = MusicManager.getInstance()
        // 已在播放时不打断
        if (favorites.isEmpty() || musicManager.currentSong != null) return
        // Index 0 is both the playlist start and the song played, so playback begins with the
        // first favorite.
        musicManager.setPlaylist(favorites, 0)
        musicManager.playSongAt(this, 0)
    }

    fun playSong(song: Song) {
        MusicManager.getInstance().playSong(this, song)
        binding.viewPager.currentItem = 0
    }

    fun startSilentDownload(info: VersionInfo) = appUpdateManager.startSilentDownload(info)

    fun showMandatoryUpdateDialog(info: VersionInfo, versionGap: Int) {
        if (isFinishing || isDestroyed) return
        // There is no close button: both actions lead to an update. The primary one dismisses the
        // dialog first, while the browser one leaves it open.
        val (dialog, primary, secondary) = updateStyleDialog(
            "发现新版本 v${info.version}",
            "当前版本已落后 $versionGap 个版本，需要更新后才能继续使用。\n\n${info.changelog}"
        )
        primary.text = "立即更新"
        primary.setOnClickListener {
            dialog.dismiss()
            MainDialogClickListener(this, info, 0).onClick(it)
        }
        secondary.text = "浏览器下载"
        secondary.visibility = View.VISIBLE
        secondary.setOnClickListener { UiActionContinuation(this, 0, info).invoke() }
        dialog.show()
    }

    fun showDownloadProgressDialog(info: VersionInfo) {
        // downloadDialog holds at most one progress dialog, because the old one is closed before
        // its replacement is stored below.
        downloadDialog?.dismiss()
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_download_progress, null)
        view.findViewById<TextView>(R.id.dialogSubtitle).text = "EvvoLia v${info.version}"
        val views = DownloadDialogViews(
            view.findViewById(R.id.downloadProgressBar), view.findViewById(R.id.downloadProgressText),
            view.findViewById(R.id.downloadSizeText), view.findViewById(R.id.downloadStatusText),
            view.findViewById(R.id.btnCancel), view.findViewById(R.id.btnInstall), this, info
        )
        views.actionButton.setOnClickListener(MainDialogClickListener(this, info, 1))
        views.installButton.setOnClickListener { appUpdateManager.installDownloadedApk(this) }
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        downloadDialog = dialog
        // Assigning the views as downloadListener points later download callbacks at this dialog.
        appUpdateManager.downloadListener = views
        // 已经下载好的版本直接显示安装按钮
        if (!appUpdateManager.isDownloading() && appUpdateManager.isUpdateFileReady()) views.onSuccess("")
        dialog.show()
    }

    fun showUpdateReadyDialog() {
        if (isFinishing || isDestroyed) return
        val (dialog, primary, secondary) = updateStyleDialog("更新已就绪", "新版本已下载完成，是否立即安装？")
        primary.text = "立即安装"
        primary.setOnClickListener {
            dialog.dismiss()
            appUpdateManager.installDownloadedApk(this)
        }
        secondary.visibility = View.VISIBLE
        secondary.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    // dialog_update 样式的不可取消对话框，返回对话框与主、次按钮
    private fun updateStyleDialog(title: String, message: String): Triple<AlertDialog, Button, Button> {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_update, null)
        view.findViewById<TextView>(R.id.dialogTitle).text = title
        view.findViewById<TextView>(R.id.dialogMessage).text = message
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Buttons are looked up by id as Button, so dialog_update must declare btnPrimary and
        // btnSecondary as Button views or the cast fails.
        return Triple(dialog, view.findViewById(R.id.btnPrimary), view.findViewById(R.id.btnSecondary))
    }
}
