/*
 * Coordinates version checks, a background APK download and its installation through one
 * process-wide instance. init must run first: it sets appContext, which the lazy VersionChecker,
 * the preference reads and the service calls all need, and it starts the periodic check on an IO
 * scope. Check results reach whichever VersionCheckCallback was set last, through
 * onUpdateAvailable and onUpdateError. startSilentDownload hands the work to SilentUpdateService,
 * while onDownloadProgress, onDownloadComplete and onDownloadFailed update the download state and
 * forward to downloadListener. The finished APK's path, version name and version code are kept in
 * the evvolia_app_update preferences, which hasNewerDownloadedApk, installDownloadedApk and
 * clearDownloadedApk all read.
 */
package app.ui

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.content.FileProvider
import com.evvolia.app.MainActivity
import com.evvolia.app.MultiThreadDownloader
import com.evvolia.app.SilentUpdateService
import com.evvolia.app.api.HostConfig
import com.evvolia.app.util.Logger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 应用更新管理器
 */
class AppUpdateManager {
    // 版本检查服务，首次使用时创建
    private val updateService: VersionChecker by lazy { VersionChecker(appContext) }
    /**
     * Only init sets this field, so any method that reads it earlier throws
     * UninitializedPropertyAccessException, including the first use of updateService.
     */
    lateinit var appContext: Context

    // 静默下载状态
    @Volatile
    private var downloadState: Int = 0
    @Volatile
    private var downloadProgress: Int = 0
    @Volatile
    private var downloadedBytes: Long = 0L
    @Volatile
    private var totalBytes: Long = 0L
    @Volatile
    private var pendingVersion: VersionInfo? = null
    private var downloadJob: Job? = null
    private var checkJob: Job? = null
    /**
     * SupervisorJob stops one failed child coroutine from cancelling the scope, so the periodic
     * job and manual checks don't take each other down, and Dispatchers.IO keeps them off the main
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    val mainHandler = Handler(Looper.getMainLooper())

    // 监听器列表
    private val listeners = ArrayList<VersionCheckCallback>()

    var listener: VersionCheckCallback? = null

    // 更新下载进度对话框
    var downloadListener: DownloadCallback? = null

    /** Keeps the application context and starts the 6-hour check loop once per process. */
    fun init(context: Context) {
        appContext = context.applicationContext
        // This null check stops repeated init calls from starting a second loop, while appContext
        // is still refreshed on each call.
        if (checkJob == null) {
            checkJob = scope.launch { runPeriodicVersionCheck(this@AppUpdateManager, this) }
        }
    }

    // 手动检查更新，结果交给当前界面
    fun checkForUpdates(activity: MainActivity) {
        // This replaces any earlier listener, so onUpdateAvailable and onUpdateError deliver only
        // to the activity that asked most recently.
        listener = VersionCheckCallback(activity)
        scope.launch { checkForUpdates(this@AppUpdateManager, false) }
    }

    // 定时检查（runPeriodicVersionCheck）
    suspend fun checkForUpdates(forceCheck: Boolean) = checkForUpdates(this, forceCheck)

    /**
     * hasUpdate is always reported as true, with the server's forceUpdate flag and the version gap
     * passed along; nothing happens while no listener is set.
     */
    fun onUpdateAvailable(info: VersionInfo, gap: Int) {
        listener?.onVersionChecked(info, true, gap, info.forceUpdate)
    }

    fun onUpdateError(message: String) {
        listener?.onError(message)
    }

    /**
     * downloadState is 1 from startSilentDownload until cancel, completion or failure resets it to
     * 0.
     */
    fun isDownloading(): Boolean = downloadState == 1

    /**
     * The downloader is stopped before its service, and the state is marked idle so
     * startSilentDownload accepts a new request; the recorded download info is left untouched.
     */
    fun cancelDownload() {
        MultiThreadDownloader.getInstance().cancel()
        appContext.stopService(Intent(appContext, SilentUpdateService::class.java))
        downloadState = 0
    }

    fun isUpdateFileReady(): Boolean = hasNewerDownloadedApk()

    // The in-app install prompt takes the place of the completion notification.
    fun prepareInstall() = cancelNotification()

    /**
     * The latest snapshot goes into the volatile fields before notifying, so it is kept even while
     * no dialog listener is attached.
     */
    fun onDownloadProgress(progress: Int, downloaded: Long, total: Long) {
        downloadProgress = progress
        downloadedBytes = downloaded
        totalBytes = total
        downloadListener?.onProgress(progress, downloaded, total)
    }

    // The state goes back to idle when a download ends either way, so a later one may start.
    fun onDownloadComplete(filePath: String, versionName: String, versionCode: Int) {
        downloadState = 0
        // The path is stored together with its version code, which lets startSilentDownload skip
        // that version and lets hasNewerDownloadedApk compare it with the installed one; apply
        // writes asynchronously.
        appContext.getSharedPreferences("evvolia_app_update", Context.MODE_PRIVATE).edit()
            .putString("downloaded_apk_path", filePath)
            .putInt("downloaded_version_code", versionCode)
            .putString("downloaded_version_name", versionName)
            .apply()
        downloadListener?.onSuccess(filePath)
    }

    fun onDownloadFailed(error: String) {
        downloadState = 0
        downloadListener?.onError(error)
    }

    // 静默下载
    fun startSilentDownload(versionInfo: VersionInfo) {
        // The guards run in this order: no URL, already downloaded, already downloading. Each one
        // returns without touching the state fields.
        if (versionInfo.downloadUrl.isEmpty()) {
            Logger.w("AppUpdateManager", "下载链接为空，跳过")
            return
        }

        val downloadedInfo = readDownloadInfo()
        // A stored code at or above the offered one causes a skip: with 42 stored, an offer of 42
        // is skipped and 43 goes ahead. The stored file itself is not checked here.
        if (downloadedInfo.third != null && downloadedInfo.third!! >= versionInfo.versionCode) {
            Logger.i("AppUpdateManager", "版本 ${versionInfo.version} 已下载，跳过")
            return
        }

        if (downloadState == 1) {
            Logger.w("AppUpdateManager", "已有下载任务进行中")
            return
        }

        // The counters are reset and the version is remembered before the service starts, so
        // progress from an earlier run never shows for this one.
        downloadState = 1
        downloadProgress = 0
        downloadedBytes = 0L
        totalBytes = 0L
        pendingVersion = versionInfo

        Logger.i("AppUpdateManager", "启动静默下载服务: ${versionInfo.version}")
        val downloadUrl = HostConfig.url("https://downloads.example/${versionInfo.downloadUrl}")
        SilentUpdateService.startDownload(
            appContext,
            downloadUrl,
            versionInfo.version,
            versionInfo.versionCode,
            "EvvoLia-${versionInfo.version}.apk"
        )
    }

    // 执行自动安装
    fun installDownloadedApk(context: Context) {
        // A missing stored path becomes File(""), which does not exist, so it takes the not-found
        // branch; the toast appears only when the context is a MainActivity.
        val apkFile = File(readDownloadInfo().first ?: "")
        if (!apkFile.exists()) {
            if (context is MainActivity) {
                Toast.makeText(context, "安装文件不存在", Toast.LENGTH_SHORT).show()
            }
            return
        }

        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // NEW_TASK lets the install screen start from a non-Activity context such as the
                // application context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // FileProvider needs a provider declared with exactly this authority and a path
                // that covers the APK; otherwise getUriForFile throws and the catch below reports
                // the error.
                setDataAndType(
                    FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.fileprovider",
                        apkFile
                    ),
                    "application/vnd.android.package-archive"
                )
                // This flag grants the installer read access to the content URI, because the
                // installer cannot open the app's private file directly.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Logger.e("AppUpdateManager", "安装 APK 失败", e)
            if (context is MainActivity) {
                Toast.makeText(context, "安装失败: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    // 检查是否已下载更高版本的 APK
    fun hasNewerDownloadedApk(): Boolean {
        val info = readDownloadInfo()
        // Both the path and the version code must be recorded; the version name plays no part in
        // the comparison.
        if (info.first.isNullOrEmpty() || info.third == null) return false

        val file = File(info.first!!)
        // A record whose file is gone is wiped, so later checks and installs don't rely on it.
        if (!file.exists() || !file.isFile) {
            clearDownloadedApk()
            return false
        }

        // If the package lookup fails, the installed code is taken as 0, so any stored positive
        // code counts as newer. Example: stored 120 against installed 118 gives true, and 118
        // against 118 gives false. toInt keeps only the low 32 bits of longVersionCode.
        val currentVc = try {
            val pi = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pi.longVersionCode.toInt()
            } else {
                pi.versionCode.toInt()
            }
        } catch (e: Exception) { 0 }

        return info.third!! > currentVc
    }

    // 读取下载信息：文件路径、版本名、版本号
    private fun readDownloadInfo(): Triple<String?, String?, Int?> {
        val prefs = appContext.getSharedPreferences("evvolia_app_update", Context.MODE_PRIVATE)
        return Triple(
            prefs.getString("downloaded_apk_path", null),
            prefs.getString("downloaded_version_name", null),
            if (prefs.contains("downloaded_version_code"))
                prefs.getInt("downloaded_version_code", 0) else null
        )
    }

    // 清除旧的下载信息和文件
    fun clearDownloadedApk() {
        // Errors from deleting the file are swallowed, so the preference keys are still removed.
        val info = readDownloadInfo()
        if (!info.first.isNullOrEmpty()) {
            try {
                val file = File(info.first!!)
                if (file.exists()) file.delete()
            } catch (e: Exception) {}
        }
        appContext.getSharedPreferences("evvolia_app_update", Context.MODE_PRIVATE).edit()
            .remove("downloaded_apk_path")
            .remove("downloaded_version_code")
            .remove("downloaded_version_name")
            .apply()
    }

    // 取消通知栏
    fun cancelNotification() {
        val nm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(3002)
    }

    fun isAutoUpdateEnabled(): Boolean {
        // Defaults to enabled when the setting has never been written.
        return appContext
            .getSharedPreferences("evvolia_app_update", Context.MODE_PRIVATE)
            .getBoolean("auto_update_enabled", true)
    }

    companion object {
        @Volatile
        private var instance: AppUpdateManager? = null

        fun getInstance(): AppUpdateManager {
            // Double-checked locking: the volatile read avoids locking once the instance exists,
            // and the second check inside synchronized stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: AppUpdateManager().also { instance = it }
            }
        }

        @JvmStatic
        suspend fun checkForUpdates(manager: AppUpdateManager, forceCheck: Boolean) {
            // Exceptions thrown while the check runs are logged here instead of propagating to the
            // calling coroutine.
            try {
                manager.updateService.checkForUpdate(
                    AppUpdateCheckCallback(forceCheck, manager)
                )
            } catch (e: Exception) {
                Logger.e("AppUpdateManager", "版本检查异常", e)
            }
        }
    }
}
