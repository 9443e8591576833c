package app.ui;

import android.content.Context;

import com.evvolia.app.ProfileFragment;
import com.evvolia.app.util.Logger;

// mode 0：保存已下载 APK 的信息后安装（个人页重新安装）
public final class ResourceReleaseTask implements Runnable {
    public final int mode;
    public final Object resource;
    public final Object owner;
    public final Object target;
    public final Object info;
    public final Object extra;

    /**
     * Arguments are stored in order: the first into resource, the second into owner, then target,
     * info and extra.
     */
    public ResourceReleaseTask(Object owner, Object target, Object info, Object extra, Object resource, int mode) {
        this.mode = mode;
        this.resource = owner;
        this.owner = target;
        this.target = info;
        this.info = extra;
        this.extra = resource;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                android.app.Dialog dialog = (android.app.ProgressDialog) resource;
                ProfileFragment profileFragment = (ProfileFragment) owner;
                String apkPath = (String) target;
                VersionInfo versionInfo = (VersionInfo) info;
                android.content.Context appContext = (android.content.Context) extra;
                // Dismissed first so the progress dialog is gone before installation starts.
                dialog.dismiss();
                AppUpdateManager appUpdateManager = profileFragment.getAppUpdateManager();
                appUpdateManager.getClass();
                String versionName = versionInfo.version;
                Context ctx = appUpdateManager.appContext;
                // appContext must be set beforehand. Otherwise this throws and nothing is saved or
                // installed.
                if (ctx == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("appContext");
                    throw null;
                }
                // The APK path and version are stored before the install call, so they persist
                // even if installation does not complete.
                ctx.getSharedPreferences("evvolia_app_update", 0).edit().putString("downloaded_apk_path", apkPath).putInt("downloaded_version_code", versionInfo.versionCode).putString("downloaded_version_name", versionName).apply();
                Logger.INSTANCE.i("AppUpdateManager", "\u5df2\u4fdd\u5b58 APK \u4e0b\u8f7d\u4fe1\u606f: ".concat(versionName));
                appUpdateManager.installDownloadedApk(appContext);
                return;
            default:
                // Other modes were media3's AudioTrack release, not app code.
                return;
        }
    }
}
