/*
 * Drives the notifications and lifecycle of SilentUpdateService for one download. Each progress
 * tick rewrites notification 3001 and is forwarded to AppUpdateManager. Success hands the file
 * path to AppUpdateManager, stops the service and posts a separate notification 3002 whose tap
 * opens an ACTION_VIEW install intent for the file; failure reports the error and stops. stop()
 * clears service.downloading, removes the foreground notification and ends the service.
 */
package app.update

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.FileProvider
import app.ui.AppIconIds
import app.ui.AppUpdateManager
import app.ui.DownloadCallback
import com.evvolia.app.SilentUpdateService
import com.evvolia.app.util.Logger
import java.io.File

/**
 * 静默更新下载的监听器：刷新前台通知，把进度和结果交给 AppUpdateManager，结束时停止服务。
 */
class DownloadNotifier(
    private val service: SilentUpdateService,
    private val versionName: String,
    private val nm: NotificationManager,
    private val versionCode: Int
) : DownloadCallback {

    override fun onProgress(progress: Int, downloaded: Long, total: Long) {
        // Re-posting under the same ID 3001 replaces the previous progress notification instead of
        // stacking new ones.
        nm.notify(3001, service.buildNotification(progress, "已下载 $progress%", versionName))
        AppUpdateManager.getInstance().onDownloadProgress(progress, downloaded, total)
    }

    override fun onSuccess(filePath: String) {
        Logger.i("SilentUpdateService", "静默下载完成: $filePath")
        AppUpdateManager.getInstance().onDownloadComplete(filePath, versionName, versionCode)
        // The completion notification uses ID 3002, separate from the progress ID 3001, so
        // replacing or removing one leaves the other alone.
        stop()
        // 点击完成通知直接打开安装界面
        val install = Intent(Intent.ACTION_VIEW)
            .setDataAndType(
                FileProvider.getUriForFile(service, "${service.packageName}.fileprovider", File(filePath)),
                "application/vnd.android.package-archive"
            )
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The install intent grants read access to a content URI whose authority is the package
        // name plus .fileprovider. If getUriForFile throws because the file lies outside that
        // provider's paths, no completion notification appears, although the service has already
        // been stopped.
        val notification = NotificationCompat.Builder(service, "evvolia_update_complete")
            .setSmallIcon(AppIconIds.ic_launcher)
            .setContentTitle("EvvoLia v$versionName 已下载完成")
            .setContentText("点击安装新版本")
            .setContentIntent(PendingIntent.getActivity(service, 0, install, PendingIntent.FLAG_IMMUTABLE))
            .setAutoCancel(true)
            .build()
        nm.notify(3002, notification)
    }

    override fun onError(error: String) {
        Logger.e("SilentUpdateService", "静默下载失败: $error")
        AppUpdateManager.getInstance().onDownloadFailed(error)
        stop()
    }

    /**
     * Called from both onSuccess and onError, never from onProgress.
     */
    private fun stop() {
        service.downloading = false
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE)
        service.stopSelf()
    }
}
