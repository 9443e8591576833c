/*
 * Runs one startup step of MainActivity, chosen by a kind code, as a suspending extension on the
 * activity inside the caller's coroutine. Most steps wait a fixed delay before acting, so steps
 * launched together fire one after another. The two announcement steps share the activity's
 * periodicHandler and periodicRunnable. Each clears any queued run before posting a single run 30
 * seconds later. The fallback step shows an autostart prompt at most once, remembered by the
 * "autostart_requested" flag in the "app_config" preferences.
 */
package app.ui

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.evvolia.app.MainActivity
import com.evvolia.app.R
import com.evvolia.app.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 启动流程中的一步，在 lifecycleScope 中运行。kind：0 检查版本，1 提示安装已下载的更新，2 自动播放收藏，
 * 3 公告轮询，4 刷新收藏与歌单，5 延迟更新歌单曲目，其余为公告加自启动提示。
 */
class MainStartupTask(private val activity: MainActivity, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    /**
     * Any kind outside 0 to 5, including negative values, takes the else branch. For example, kind
     * 7 runs showAutoStartDialog.
     */
    override suspend fun invoke(scope: CoroutineScope) = when (kind) {
        0 -> activity.checkVersion()
        1 -> activity.showUpdateReadyAfterDelay()
        2 -> activity.autoPlayFavoritesAfterDelay()
        3 -> activity.startAnnouncementPolling()
        4 -> activity.refreshPlaylistsOnStart()
        5 -> activity.fetchPlaylistSongsDelayed()
        else -> activity.showAutoStartDialog()
    }
}

private suspend fun MainActivity.checkVersion() {
    val callback = VersionCheckCallback(this)
    versionChecker.checkForUpdate(callback)
}

private suspend fun MainActivity.autoPlayFavoritesAfterDelay() {
    delay(300L)
    autoPlayFavorites()
}

private suspend fun MainActivity.showUpdateReadyAfterDelay() {
    delay(500L)
    
    val manager = appUpdateManager
    // Install is prepared only when the downloaded file is present. Otherwise a toast asks the
    // user to download again.
    if (manager.isUpdateFileReady()) {
        manager.prepareInstall()
        // 显示自定义安装对话框
        showUpdateReadyDialog()
    } else {
        Toast.makeText(
            this@showUpdateReadyAfterDelay,
            "更新文件不存在，请重新下载", Toast.LENGTH_SHORT
        ).show()
    }
}

/**
 * 启动公告长轮询
 */
private suspend fun MainActivity.startAnnouncementPolling() {
    delay(300L)
    // This step repeats the favorites autoplay of kind 2, with the same 300 ms wait, before it
    // checks announcements.
    autoPlayFavorites()
    
    delay(500L)
    
    // The announcement check runs about 800 ms after the step starts (300 ms plus 500 ms).
    checkAnnouncement(silent = false)
    
    // 启动周期性定时刷新
    // The first poll waits one period, so it cannot race the daily check above and show the same
    // announcement twice.
    periodicHandler.removeCallbacks(periodicRunnable)
    periodicHandler.postDelayed(periodicRunnable, 30000L)
    Logger.d("MainActivity", "公告长轮询已启动")
}

/**
 * 启动时刷新歌单
 */
private suspend fun MainActivity.refreshPlaylistsOnStart() {
    // 刷新收藏夹
    favoriteManager.refreshFavoritesFromServer()
    
    // 刷新歌单列表
    playlistManager.refreshPlaylists()
    
    // 延迟一点后自动更新所有歌单歌曲URL
    kotlinx.coroutines.delay(2000L)
    // This runs only after both refresh calls have returned, followed by a further 2-second wait.
    playlistManager.updateAllPlaylistsSongsOnStart()
}

/**
 * 延迟获取歌单曲目
 */
private suspend fun MainActivity.fetchPlaylistSongsDelayed() {
    // 延迟一小段时间后再获取歌单曲目
    kotlinx.coroutines.delay(1000L)
    
    // 自动更新所有歌单歌曲URL
    playlistManager.updateAllPlaylistsSongsOnStart()
}

private suspend fun MainActivity.showAutoStartDialog() {
    delay(500L)
    
    // 启动公告长轮询
    checkAnnouncement(silent = false)
    // Removing any queued copy first keeps a single periodic chain running if polling is started
    // again. The first poll waits one period so it does not repeat the daily announcement.
    periodicHandler.removeCallbacks(periodicRunnable)
    periodicHandler.postDelayed(periodicRunnable, 30000L)
    Logger.d("MainActivity", "公告长轮询已启动")
    
    delay(800L)
    
    // By this point the step has suspended for about 1.3 s (500 ms plus 800 ms). The activity may
    // have closed in that time, so no dialog is built for a finishing or destroyed window.
    if (isFinishing || isDestroyed) return
    
    // 检查 autostart_requested，只提示一次
    val autoStartPrefs = getSharedPreferences("app_config", Context.MODE_PRIVATE)
    val hasRequested = autoStartPrefs.getBoolean("autostart_requested", false)
    if (hasRequested) return
    // The flag is saved before the dialog is built. The prompt therefore never repeats, even if
    // the dialog is never seen or is dismissed.
    autoStartPrefs.edit().putBoolean("autostart_requested", true).apply()
    
    // Reuses the update dialog layout, replacing its title, message and both button labels.
    val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_update, null)
    
    dialogView.findViewById<TextView>(R.id.dialogTitle).text = "允许自启动"
    dialogView.findViewById<TextView>(R.id.dialogMessage).text =
        "为保证应用可以在后台静默下载更新，需要允许 EvvoLia 自启动。\n\n点击「去设置」后在自启动管理中允许 EvvoLia。"
    
    dialogView.findViewById<Button>(R.id.btnPrimary).apply {
        text = "去设置"
        setOnClickListener { goToAutoStartSettings() }
    }
    
    val secondaryButton = dialogView.findViewById<Button>(R.id.btnSecondary).apply {
        text = "稍后"
        visibility = View.VISIBLE
    }
    
    // Because the dialog is not cancelable, back presses and outside taps leave it open. The
    // primary button opens settings without dismissing it.
    val dialog = AlertDialog.Builder(this)
        .setView(dialogView)
        .setCancelable(false)
        .create()
    
    // This listener is attached after create() because it needs the dialog reference.
    secondaryButton.setOnClickListener { dialog.dismiss() }
    
    // A transparent window background leaves only the inflated layout's own background visible.
    dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    dialog.show()
}
