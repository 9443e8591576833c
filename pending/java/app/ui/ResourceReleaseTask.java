package app.ui;

import android.content.Context;
import android.os.Handler;

import com.evvolia.app.ProfileFragment;
import com.evvolia.app.util.Logger;

// mode 0：保存已下载 APK 的信息后安装；其余：释放 AudioTrack 并通知监听器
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
                a6.j_2 appUpdateManager$delegate = profileFragment.sessionManager;
                AppUpdateManager appUpdateManager = (AppUpdateManager) appUpdateManager$delegate.getValue();
                appUpdateManager.getClass();
                String versionName = versionInfo.version;
                Context ctx = appUpdateManager.appContext;
                // appContext must be set beforehand. Otherwise this throws and nothing is saved or
                // installed.
                if (ctx == null) {
                    m6.h.k("appContext");
                    throw null;
                }
                // The APK path and version are stored before the install call, so they persist
                // even if installation does not complete.
                ctx.getSharedPreferences("evvolia_app_update", 0).edit().putString("downloaded_apk_path", apkPath).putInt("downloaded_version_code", versionInfo.versionCode).putString("downloaded_version_name", versionName).apply();
                Logger.INSTANCE.i("AppUpdateManager", "\u5df2\u4fdd\u5b58 APK \u4e0b\u8f7d\u4fe1\u606f: ".concat(versionName));
                ((AppUpdateManager) appUpdateManager$delegate.getValue()).installDownloadedApk(appContext);
                return;
            default:
                android.media.AudioTrack audioTrack = (android.media.AudioTrack) resource;
                l.n_2 finishCallback = (l.n_2) owner;
                Handler finishHandler = (Handler) target;
                p1.k0_2 finishEvent = (p1.k0_2) info;
                b2.k0_2 releasedCondition = (b2.k0_2) extra;
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // Posts only to a handler whose thread is still alive. A dead thread's looper
                    // would not run it.
                    if (finishCallback != null && finishHandler.getLooper().getThread().isAlive()) {
                        finishHandler.post(new d0.n_2(finishCallback, 17, finishEvent));
                    }
                    releasedCondition.h();
                    // The decrement and the zero check share one lock, so only the caller that
                    // reaches zero shuts down and clears the shared field.
                    synchronized (p1.j0_2.l0) {
                        p1.j0_2.n0--;
                        if (p1.j0_2.n0 == 0) {
                            p1.j0_2.m0.shutdown();
                            p1.j0_2.m0 = null;
                        }
                    }
                }
                return;
        }
    }
}
