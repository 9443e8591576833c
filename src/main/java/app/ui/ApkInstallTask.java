/*
 * Finishes the reinstall path once a download is ready. It closes the progress dialog and records
 * the APK path and version in the update preferences through the fragment's AppUpdateManager. It
 * then logs the saved version name and asks that manager to install the APK. All inputs arrive as
 * Object and are cast at the start of run, so a wrong type fails with ClassCastException before
 * anything happens. Any mode other than 0 returns without effect.
 */
package app.ui;

import android.content.Context;

import com.evvolia.app.ProfileFragment;
import com.evvolia.app.util.Logger;

// mode 0：保存已下载 APK 的信息后安装（个人页重新安装）
public final class ApkInstallTask implements Runnable {
    public final int mode;
    public final Object progressDialog;
    public final Object fragment;
    public final Object apkPath;
    public final Object versionInfo;
    public final Object appContext;

    /**
     * Arguments are stored in order: the first into progressDialog, the second into fragment, then apkPath,
     * versionInfo and appContext.
     */
    public ApkInstallTask(Object progressDialog, Object fragment, Object apkPath, Object versionInfo, Object appContext, int mode) {
        this.mode = mode;
        this.progressDialog = progressDialog;
        this.fragment = fragment;
        this.apkPath = apkPath;
        this.versionInfo = versionInfo;
        this.appContext = appContext;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                android.app.Dialog dialog = (android.app.ProgressDialog) progressDialog;
                ProfileFragment profileFragment = (ProfileFragment) fragment;
                String path = (String) apkPath;
                VersionInfo info = (VersionInfo) versionInfo;
                // This context is the one passed to installDownloadedApk; the preferences are
                // written through the manager's own appContext instead.
                android.content.Context context = (android.content.Context) appContext;
                // Dismissed first so the progress dialog is gone before installation starts.
                dialog.dismiss();
                AppUpdateManager appUpdateManager = profileFragment.getAppUpdateManager();
                // The version name is both stored and appended to the log message, while
                // versionCode goes only into preferences.
                String versionName = info.version;
                Context ctx = appUpdateManager.appContext;
                // appContext must be set beforehand. Otherwise this throws and nothing is saved or
                // installed.
                if (ctx == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("appContext");
                    throw null;
                }
                // The APK path and version are stored before the install call, so they persist
                // even if installation does not complete.
                ctx.getSharedPreferences("evvolia_app_update", Context.MODE_PRIVATE).edit().putString("downloaded_apk_path", path).putInt("downloaded_version_code", info.versionCode).putString("downloaded_version_name", versionName).apply();
                Logger.INSTANCE.i("AppUpdateManager", "已保存 APK 下载信息: ".concat(versionName));
                // apply() updates the in-memory preferences at once, so later reads in this
                // process see the new values even before the disk write ends.
                appUpdateManager.installDownloadedApk(context);
                return;
            default:
                return;
        }
    }
}
