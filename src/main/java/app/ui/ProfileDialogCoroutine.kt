/*
 * Builds the coroutine body that runs a version check and passes the outcome to the profile
 * fragment, together with the progress dialog and context.
 */
@file:JvmName("ProfileDialogCoroutine")

package app.ui

import android.app.ProgressDialog
import android.content.Context
import com.evvolia.app.ProfileFragment
import kotlinx.coroutines.CoroutineScope

// 个人页检查更新时启动的协程体，检查结果交给页面处理
fun profileUpdateCheck(
    versionChecker: VersionChecker,
    fragment: ProfileFragment,
    progressDialog: ProgressDialog,
    context: Context
): suspend CoroutineScope.() -> Unit = {
    val callback = object : VersionCheckListener {
        // An error string is wrapped in Result.failure. A success forwards only the VersionInfo
        // and drops hasUpdate, the gap and the force flag.
        override fun onError(error: String) = fragment.onUpdateCheckResult(Result.failure(Exception(error)), progressDialog, context)
        override fun onVersionChecked(info: VersionInfo, hasUpdate: Boolean, versionGap: Int, forceUpdate: Boolean) =
            fragment.onUpdateCheckResult(Result.success(info), progressDialog, context)
    }
    versionChecker.checkForUpdate(callback)
}
