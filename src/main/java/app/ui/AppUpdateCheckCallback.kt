/*
 * Carries the version check result back to AppUpdateManager. Each result stamps last_check_time,
 * then either clears the downloaded APK or reports the update through the main handler. An
 * automatic check with auto-update enabled also starts a silent download.
 */
package app.ui

import android.content.Context
import com.evvolia.app.util.Logger

/**
 * Takes the result of AppUpdateManager's version check: saves the check time and hands the outcome
 * to the manager. auto marks an automatic check.
 */
class AppUpdateCheckCallback(
    private val auto: Boolean,
    private val manager: AppUpdateManager,
) : VersionCheckListener {

    override fun onVersionChecked(
        info: VersionInfo, hasUpdate: Boolean, gap: Int, forceUpdate: Boolean
    ) {
        Logger.i(
            "AppUpdateManager",
            "版本检查完成 - hasUpdate: $hasUpdate, gap: $gap, auto: $auto, force: $forceUpdate"
        )
        // Inside manager.run, mainHandler, appContext and the manager's methods all resolve
        // against manager.
        manager.run {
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
            // The silent download starts on the calling thread, not through the handler.
            if (auto && isAutoUpdateEnabled()) startSilentDownload(info)
        }
    }

    /**
     * A failed check does not touch last_check_time, so the previous check time stays in effect.
     */
    override fun onError(message: String) {
        Logger.e("AppUpdateManager", "版本检查失败: $message")
        manager.mainHandler.post { manager.onUpdateError(message) }
    }
}
