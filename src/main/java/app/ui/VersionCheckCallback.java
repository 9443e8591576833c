package app.ui;

import com.evvolia.app.MainActivity;
import com.evvolia.app.MusicManager;
import com.evvolia.app.util.Logger;

/**
 * Applies version-check results to MainActivity.
 */
public final class VersionCheckCallback implements VersionCheckListener {
    public final MainActivity activity;

    public VersionCheckCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onVersionChecked(VersionInfo record, boolean hasUpdate, int versionGap, boolean forceUpdate) {
        Logger.INSTANCE.d("MainActivity", "版本检查成功 - hasUpdate: " + hasUpdate);
        // The version text is refreshed on every result. The error path passes null.
        MainActivity.updateVersionText(activity, record);
        if (hasUpdate) {
            // The record and version code are stored before the silent download starts.
            activity.pendingUpdate = record;
            activity.updateVersionGap = versionGap;
            activity.startSilentDownload(record);
            // A forced update blocks search until it is installed, as the search page's own
            // check does.
            if (forceUpdate) {
                activity.cacheCleanupScheduled = true;
                MusicManager.isUpdateRequired = true;
                activity.showMandatoryUpdateDialog(record, versionGap);
            }
        } else if (activity.getAppUpdateManager().isDownloading()) {
            activity.getAppUpdateManager().cancelDownload();
        }
        // These flags are reset only when there is no update; a forced one sets them above.
        if (!hasUpdate) {
            activity.cacheCleanupScheduled = false;
            MusicManager.isUpdateRequired = false;
        }
    }

    @Override
    public void onError(String error) {
        Logger.INSTANCE.e("MainActivity", "版本检查失败: ".concat(error));
        MainActivity.updateVersionText(this.activity, null);
    }
}
