/*
 * Self-rescheduling jobs for the main activity, selected by mode. Mode 0 polls for announcements
 * every 30 seconds. Mode 1 deletes week-old files from the music cache every 30 minutes. Any other
 * mode sends a heartbeat every 30 seconds whenever getCurrentUser returns a user. Each run reposts
 * this same Runnable on its own handler (periodicHandler, cacheHandler or heartbeatHandler), so
 * removing it from that handler stops the loop. The poll hands the saved timestamp to
 * AnnouncementCallback, which writes newer timestamps back under the same key.
 */
package app.ui;

import android.content.Context;
import android.os.Build;

import com.evvolia.app.MainActivity;
import com.evvolia.app.api.ApiClient;
import com.evvolia.app.util.Logger;

import java.io.File;
import java.util.Iterator;

// MainActivity 的定时任务：0 轮询公告，1 清理一周前的音乐缓存，其余上报心跳
public final class MainTimerTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainTimerTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        String lastUpdated = "";
        int versionCode;
        String versionName;
        String deviceInfo;
        switch (mode) {
            case 0: {
                // getString falls back to empty when nothing is saved. The null check keeps
                // lastUpdated non-null in every case.
                android.content.SharedPreferences prefs = mainActivity.getSharedPreferences("evvolia_announcement", Context.MODE_PRIVATE);
                String savedUpdated = prefs.getString("announcement_last_updated", "");
                if (savedUpdated != null) {
                    lastUpdated = savedUpdated;
                }
                ApiClient.INSTANCE.getAuthApi().getAnnouncement().enqueue(new AnnouncementCallback(prefs, mainActivity, lastUpdated));
                // Reposted right after the request is queued rather than after its reply, so polls
                // keep a fixed 30000 ms rhythm even when a call fails or stalls.
                mainActivity.periodicHandler.postDelayed(this, 30000L);
                return;
            }
            case 1: {
                try {
                    // getExternalCacheDir returns null when shared storage is unavailable, and the
                    // internal cache directory is used instead.
                    File cacheRoot = mainActivity.getExternalCacheDir();
                    if (cacheRoot == null) {
                        cacheRoot = mainActivity.getCacheDir();
                    }
                    File musicCacheDir = new File(cacheRoot, "music_cache");
                    if (musicCacheDir.exists()) {
                        // 604800000 ms is 7 × 24 × 3600 × 1000, which is one week. A file last
                        // modified 8 days ago is deleted, and one modified 6 days ago is kept.
                        long oneWeekAgo = System.currentTimeMillis() - 604800000L;
                        kotlin.io.FileTreeWalk tree = new kotlin.io.FileTreeWalk(musicCacheDir, kotlin.io.FileWalkDirection.TOP_DOWN);
                        Iterator<File> it = tree.iterator();
                        long freedBytes = 0;
                        while (it.hasNext()) {
                            File file = it.next();
                            // Only regular files are removed, so directories stay even when
                            // emptied. The length is read before delete() because File.length()
                            // returns 0 once the file is gone.
                            if (file.isFile() && file.lastModified() < oneWeekAgo) {
                                freedBytes += file.length();
                                file.delete();
                            }
                        }
                        // Integer division rounds down, so 1536 freed bytes are logged as 1 KB.
                        Logger.INSTANCE.d("MainActivity", "缓存清理完成: 释放 " + (freedBytes / 1024) + " KB");
                    }
                } catch (Exception e) {
                    Logger.INSTANCE.w("MainActivity", "缓存清理失败: " + e.getMessage());
                }
                // This sits outside the try, so the next cleanup is still scheduled 1800000 ms (30
                // minutes) later when this one threw.
                mainActivity.cacheHandler.postDelayed(this, 1800000L);
                return;
            }
            default:
                com.evvolia.app.AuthManager authManager = mainActivity.authManager;
                // authManager is a lateinit property. Reading it before it is set throws here, and
                // the heartbeat loop ends because nothing is reposted.
                if (authManager == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("authManager");
                    throw null;
                }
                com.evvolia.app.model.UserInfo currentUser = authManager.getCurrentUser();
                if (currentUser != null) {
                    com.evvolia.app.api.AuthApi authApi = ApiClient.INSTANCE.getAuthApi();
                    String userId = currentUser.getUserId();
                    String model = Build.MODEL;
                    String manufacturer = Build.MANUFACTURER;
                    String androidVersion = "Android " + Build.VERSION.RELEASE;
                    // A case-insensitive prefix check avoids naming the maker twice. With
                    // manufacturer abc, model ABC 1 yields "ABC 1 / Android " plus the release,
                    // while model Z yields "abc Z / Android " plus the release.
                    if (kotlin.text.StringsKt.startsWith(model, manufacturer, true)) {
                        deviceInfo = model + " / " + androidVersion;
                    } else {
                        deviceInfo = manufacturer + " " + model + " / " + androidVersion;
                    }
                    try {
                        // If this fails, versionName is empty and the heartbeat is still sent.
                        versionName = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
                        if (versionName == null) {
                            versionName = "";
                        }
                    } catch (Exception e2) {
                        Logger.INSTANCE.w("MainActivity", "获取版本名失败: " + e2.getMessage());
                        versionName = "";
                    }
                    try {
                        android.content.pm.PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
                        // getLongVersionCode exists only from API 28 (P); below that the
                        // versionCode field is used. The int cast keeps the low 32 bits, and a
                        // failure sends 0.
                        versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
                    } catch (Exception e3) {
                        Logger.INSTANCE.w("MainActivity", "获取版本号失败: " + e3.getMessage());
                        versionCode = 0;
                    }
                    // Enqueued asynchronously. The reply goes to HeartbeatCallback and has no
                    // effect on rescheduling.
                    authApi.heartbeat(new com.evvolia.app.api.AuthApi.HeartbeatRequest(userId, deviceInfo, versionName, versionCode)).enqueue(new HeartbeatCallback());
                }
                // Reposted whether or not a user was found, so the loop keeps checking every 30
                // seconds until someone signs in.
                mainActivity.heartbeatHandler.postDelayed(this, 30000L);
                return;
        }
    }
}
