/*
 * Runs a foreground service that downloads an update APK in the background through the shared
 * MultiThreadDownloader instance, with progress handed to a DownloadNotifier. Callers go through
 * startDownload, which packs the URL, version and file name into intent extras. onStartCommand
 * reads them back, rejects a missing URL or a second request while downloading is set, and posts
 * an ongoing notification under id 3001. It then deletes older matching APKs and starts the
 * download. onCreate registers the silent and completion channels first, so they exist before any
 * notification is shown.
 */
package com.evvolia.app

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.ui.AppIconIds
import app.ui.NotificationHelper
import app.update.DownloadNotifier
import com.evvolia.app.util.Logger

/**
 * 静默更新服务：使用多线程下载 APK。
 */
class SilentUpdateService : Service() {

    companion object {
        private const val TAG = "SilentUpdateService"
        private const val INITIAL_PROGRESS = 0

        /**
         * Uses startForegroundService, so the service must call startForeground soon after it
         * starts; onStartCommand does this before any file work.
         */
        fun startDownload(context: Context, downloadUrl: String, versionName: String, versionCode: Int, fileName: String) {
            val intent = Intent(context, SilentUpdateService::class.java)
                .putExtra("download_url", downloadUrl)
                .putExtra("version_name", versionName)
                .putExtra("version_code", versionCode)
                .putExtra("file_name", fileName)
            ContextCompat.startForegroundService(context, intent)
        }
    }

    /**
     * Guards against parallel downloads; onStartCommand sets it once a request passes the URL
     * check.
     */
    var downloading = false

    override fun onCreate() {
        super.onCreate()

        // Notification channels exist only from API 26, so older devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val silentChannel = NotificationHelper.createSilentUpdateChannel()
            silentChannel.setSound(null, null)
            silentChannel.enableVibration(false)
            val completeChannel = NotificationHelper.createUpdateCompleteChannel()
            completeChannel.enableLights(true)
            completeChannel.enableVibration(true)

            // Durations in milliseconds, alternating off and on: start at once, vibrate 300, pause
            // 100, vibrate 300.
            val vibrationPattern = longArrayOf(0L, 300L, 100L, 300L)
            completeChannel.vibrationPattern = vibrationPattern
            NotificationHelper.enableBadge(completeChannel)

            val nm = getSystemService(NOTIFICATION_SERVICE)
                as NotificationManager
            nm.createNotificationChannel(silentChannel)
            nm.createNotificationChannel(completeChannel)
        }
        Logger.d(TAG, "服务已创建")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "服务已销毁")
    }

    /**
     * Every path returns START_NOT_STICKY, so the system does not restart the service with a null
     * intent after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            Logger.w(TAG, "onStartCommand: intent is null, 停止服务")
            stopSelf()
            return START_NOT_STICKY
        }

        val downloadUrl = intent.getStringExtra("download_url") ?: ""
        val versionName = intent.getStringExtra("version_name") ?: ""
        val versionCode = intent.getIntExtra("version_code", 0)
        // An absent file name falls back to a fixed name, which also keeps that file out of the
        // cleanup below.
        val fileName = intent.getStringExtra("file_name") ?: "EvvoLia.apk"

        if (downloadUrl.isEmpty()) {
            Logger.e(TAG, "下载地址为空")
            stopSelf()
            return START_NOT_STICKY
        }

        // A duplicate request returns without stopSelf, so the running download keeps the service
        // alive.
        if (downloading) {
            Logger.w(TAG, "已有下载任务进行中，忽略重复请求")
            return START_NOT_STICKY
        }

        downloading = true

        Logger.i(TAG, "开始静默下载: v$versionName, url=$downloadUrl")

        // 1. 先调用前台服务
        val notification = buildNotification(
            INITIAL_PROGRESS, "正在准备下载...", versionName
        )
        // Called before cleanup and the download starts, to meet the foreground-start deadline
        // that startForegroundService imposes.
        startForeground(3001, notification)

        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(3001, notification)

        // 2. 获取下载器实例
        val downloader = MultiThreadDownloader.getInstance()

        // 清理旧的 APK 文件
        try {
            val downloadDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            // Only prefixed .apk files other than the current target are removed. Failures are
            // logged and do not stop the download.
            downloadDir?.listFiles()?.filter {
                it.name.startsWith("EvvoLia-") && it.name.endsWith(".apk")
                    && it.name != fileName
            }?.forEach { oldFile ->
                oldFile.delete()
                Logger.d(TAG, "已清理旧 APK: ${oldFile.name}")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "清理旧 APK 失败", e)
        }

        val notifier = DownloadNotifier(this, versionName, nm, versionCode)

        // 3. 启动多线程下载
        downloader.download(downloadUrl, fileName, listener = notifier)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Builds the ongoing, silent progress notification. Example: progress 0 shows an indeterminate
     * bar, and progress 45 shows a bar filled to 45 of 100.
     */
    fun buildNotification(
        progress: Int, text: String, versionName: String
    ): Notification {
        return NotificationCompat.Builder(
            this, "evvolia_silent_update"
        ).apply {
            setSmallIcon(AppIconIds.ic_launcher)
            setContentTitle("正在下载 EvvoLia v$versionName")
            setContentText(text)
            // 进度为 0 时显示无限进度条，有进度时显示实际百分比
            setProgress(100, progress, progress == 0)
            setOngoing(true)
            setSilent(true)
            priority = NotificationCompat.PRIORITY_LOW
        }.build()
    }

}
