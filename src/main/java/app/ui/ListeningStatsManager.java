/*
 * Turns player and login events into a per-login listening total, keeps it in preferences and in
 * step with the server. onSongStarted opens a session and posts tickRunnable after 5 s; onPaused
 * and onPlaybackStopped call flushElapsed, which folds the session into the total and calls
 * saveStats. saveStats writes the total, the session start and the login history, then queues a
 * server sync when the total differs from lastSyncedMs. onChanged(true) records a login, fetches
 * remote stats and posts syncRunnable after 15 s; onChanged(false) flushes, uploads, cancels both
 * runnables and wipes fields and preferences. All posting goes through one Handler on the main
 * looper.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.evvolia.app.AuthManager;
import com.evvolia.app.MainActivity;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.Song;
import com.evvolia.app.model.UserInfo;
import com.evvolia.app.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracks listening time from player events. A session opens on onSongStarted and is added to
 * totalListeningMs on pause, stop or logout. Totals persist in the "evvolia_stats" preferences.
 */
public final class ListeningStatsManager implements PlayerListener, FlagCallback {
    /**
     * Volatile so the unlocked first read in instance() never sees a half-built object.
     */
    public static volatile ListeningStatsManager instance;
    /**
     * Used only as the Context for preferences; while null, saveStats stores nothing and starts no
     * sync, and logout clears no preferences.
     */
    public MainActivity activity;
    /**
     * While null, every upload, fetch and sync is skipped.
     */
    public AuthApi authApi;
    public final Handler handler;
    public boolean isTracking;
    /**
     * saveStats starts no sync while the total equals this; logout resets it to 0.
     */
    public long lastSyncedMs;
    /**
     * Holds OnlineRecord entries, newest first, capped at 20 by onChanged.
     */
    public final ArrayList loginHistory;
    public final PeriodicCheckTask syncRunnable;
    /**
     * 0 means no open session; flushElapsed and getFormattedListeningTime test for that.
     */
    public long sessionStartMs;
    public final PeriodicCheckTask tickRunnable;
    public long totalListeningMs;
    public String userId;

    /**
     * The app-wide tracker. MainActivity sets activity and authApi and registers it as player and
     * auth-state listener.
     */
    public static ListeningStatsManager instance() {
        ListeningStatsManager existing = instance;
        if (existing == null) {
            synchronized (ListeningStatsManager.class) {
                existing = instance;
                if (existing == null) {
                    existing = new ListeningStatsManager();
                    instance = existing;
                }
            }
        }
        return existing;
    }

    public ListeningStatsManager() {
        this.loginHistory = new ArrayList();
        this.handler = new Handler(Looper.getMainLooper());
        // Both runnables are PeriodicCheckTask instances over this manager, told apart by mode 0
        // for tickRunnable and mode 1 for syncRunnable.
        this.tickRunnable = new PeriodicCheckTask(this, 0);
        this.syncRunnable = new PeriodicCheckTask(this, 1);
    }

    /**
     * Reads the user from AuthManager rather than the userId field and reports through
     * ListeningStatsUploadCallback; with no API or no signed-in user nothing is sent.
     */
    public static final void uploadStats(long totalMs, ListeningStatsManager manager) {
        AuthApi api = manager.authApi;
        if (api == null) return;
        UserInfo user = AuthManager.Companion.getInstance().getCurrentUser();
        if (user == null) return;
        api.uploadListeningStats(new AuthApi.ListeningStatsRequest(user.getUserId(), totalMs))
                .enqueue(new ListeningStatsUploadCallback(totalMs, manager));
    }

    // Formats as h:mm:ss when at least one hour, otherwise m:ss.
    public static String formatDuration(long durationMs) {
        TimeUnit unit = TimeUnit.MILLISECONDS;
        // For 3,725,000 ms: hours 1, minutes 62 % 60 = 2, seconds 3725 % 60 = 5, giving 1:02:05;
        // 59,000 ms gives 0:59. Hours are not wrapped into days, so 25 hours shows as 25:00:00.
        long hours = unit.toHours(durationMs);
        long minutes = unit.toMinutes(durationMs) % 60;
        long seconds = unit.toSeconds(durationMs) % 60;
        if (hours > 0L) {
            // String.format without a Locale argument formats the numbers with the default locale.
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * This and the other empty callbacks do nothing beyond null checks; the stats ignore mode,
     * queue, loading, progress, auto-next and error events.
     */
    @Override
    public final void onStateChanged(PlayMode loopMode) {
        Intrinsics.checkNotNullParameter(loopMode, "loopMode");
    }

    @Override
    public final void onQueueChanged(List playlist) {
        Intrinsics.checkNotNullParameter(playlist, "playlist");
    }

    @Override
    public final void onPaused() {
        // Ignored when no session is open, so a repeated pause adds nothing.
        if (this.isTracking) {
            flushElapsed();
            this.isTracking = false;
            // Cancels a tick that is still pending; the next onSongStarted posts a new one.
            this.handler.removeCallbacks(this.tickRunnable);
            Logger.INSTANCE.d("StatsManager", "暂停计时 累计=" + formatDuration(this.totalListeningMs));
        }
    }

    public final void flushElapsed() {
        // Start 10,000 and now 70,000 add 60,000 ms; zeroing the start afterwards makes a second
        // flush add nothing.
        if (this.sessionStartMs > 0) {
            long elapsed = System.currentTimeMillis() - this.sessionStartMs;
            this.totalListeningMs += elapsed;
            this.sessionStartMs = 0L;
            // Persists on every flush, which may also start a server sync.
            saveStats();
        }
    }

    @Override
    public final void onSongStarted(Song song) {
        // Another onSongStarted while already tracking, such as a track change, keeps the original
        // start time.
        if (!this.isTracking) {
            this.isTracking = true;
            this.sessionStartMs = System.currentTimeMillis();
            // Posted once per session start; removeCallbacks in pause, stop and logout cancels it.
            this.handler.postDelayed(this.tickRunnable, 5000L);
            Logger.INSTANCE.d("StatsManager", "开始计时: song=" + (song != null ? song.getName() : null));
        }
    }

    @Override
    public final void onChanged(boolean loggedIn) {
        if (loggedIn) {
            UserInfo currentUser = AuthManager.Companion.getInstance().getCurrentUser();
            // Cached here because the logout branch uploads under this id rather than asking
            // AuthManager.
            this.userId = currentUser != null ? currentUser.getUserId() : null;
            long now = System.currentTimeMillis();
            String formatted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(now));
            // Newest first: when the insert makes 21 entries, the last and oldest one is dropped,
            // leaving 20.
            this.loginHistory.add(0, new OnlineRecord(formatted, now));
            if (this.loginHistory.size() > 20) {
                this.loginHistory.remove(this.loginHistory.size() - 1);
            }
            saveStats();
            Logger.INSTANCE.i("StatsManager", "记录上线: " + formatted + " userId=" + this.userId);
            fetchRemoteStats();
            // Removing before posting leaves a single pending syncRunnable even after repeated
            // logins.
            this.handler.removeCallbacks(this.syncRunnable);
            this.handler.postDelayed(this.syncRunnable, 15000L);
            return;
        }
        // Flushes first so the running session is part of the uploaded total.
        if (this.isTracking) {
            flushElapsed();
        }
        this.handler.removeCallbacks(this.tickRunnable);
        this.handler.removeCallbacks(this.syncRunnable);
        // Copied before the resets below clear them; the closing log line also uses total.
        String currentUserId = this.userId;
        long total = this.totalListeningMs;
        // Skipped when no user id was recorded or the total is 0; this path reports through
        // StatsUploadCallback, not uploadStats.
        if (currentUserId != null && total > 0L) {
            AuthApi api = this.authApi;
            if (api != null) {
                api.uploadListeningStats(new AuthApi.ListeningStatsRequest(currentUserId, total))
                        .enqueue(new StatsUploadCallback(total, this));
            }
        }
        // Reset after the upload is queued; the request already holds total.
        this.totalListeningMs = 0L;
        this.sessionStartMs = 0L;
        this.lastSyncedMs = 0L;
        this.isTracking = false;
        this.loginHistory.clear();
        Context ctx = this.activity;
        if (ctx != null) {
            // clear() removes every key saveStats writes.
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("evvolia_stats", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    SharedPreferences.Editor cleared = editor.clear();
                    if (cleared != null) {
                        cleared.apply();
                    }
                }
            }
        }
        this.userId = null;
        Logger.INSTANCE.i("StatsManager", "已登出，上传听歌时长: " + formatDuration(total));
    }

    @Override
    public final void onAutoNextPending() {}

    /**
     * Uses the AuthManager user; ListeningStatsFetchCallback handles the reply.
     */
    public final void fetchRemoteStats() {
        AuthApi api = this.authApi;
        if (api == null) return;
        UserInfo user = AuthManager.Companion.getInstance().getCurrentUser();
        if (user == null) return;
        Logger.INSTANCE.d("StatsManager", "开始拉取服务器听歌时长: userId=" + user.getUserId());
        api.getListeningStats(user.getUserId()).enqueue(new ListeningStatsFetchCallback(this));
    }

    @Override
    public final void onPlaybackStopped() {
        if (this.isTracking) {
            flushElapsed();
            this.isTracking = false;
            this.handler.removeCallbacks(this.tickRunnable);
            Logger.INSTANCE.d("StatsManager", "停止计时 累计=" + formatDuration(this.totalListeningMs));
        }
    }

    @Override
    public final void onLoadingChanged(String message, boolean flag) {
        Intrinsics.checkNotNullParameter(message, "message");
    }

    @Override
    public final void onProgressChanged(int position, int duration) {}

    // Total including the running session, formatted for display.
    public final String getFormattedListeningTime() {
        // A total of 120,000 and a session opened 30,000 ms ago give formatDuration(150,000),
        // which is 2:30.
        long running = this.isTracking && this.sessionStartMs > 0L ? System.currentTimeMillis() - this.sessionStartMs : 0L;
        return formatDuration(this.totalListeningMs + running);
    }

    public final void saveStats() {
        try {
            JSONObject entryJson;
            Context ctx = this.activity;
            SharedPreferences sharedPreferences = null;
            if (ctx != null) {
                sharedPreferences = ctx.getSharedPreferences("evvolia_stats", Context.MODE_PRIVATE);
            }
            // Without an activity nothing is written and no sync is started.
            if (sharedPreferences != null) {
                JSONArray historyArray = new JSONArray();
                for (Object item : this.loginHistory) {
                    OnlineRecord entry = (OnlineRecord) item;
                    entryJson = new JSONObject();
                    // Each entry keeps t, its formatted time, and f, its epoch milliseconds.
                    entryJson.put("t", entry.formattedTime);
                    entryJson.put("f", entry.time);
                    historyArray.put(entryJson);
                }
                // session_start_time is stored as well, so the start of an open session is kept in
                // preferences.
                sharedPreferences.edit().putLong("total_listening_time_ms", this.totalListeningMs).putLong("session_start_time", this.sessionStartMs).putString("login_history", historyArray.toString()).apply();
                AuthApi api = this.authApi;
                if (api == null) return;
                UserInfo user = AuthManager.Companion.getInstance().getCurrentUser();
                if (user == null) return;
                long currentTotal = this.totalListeningMs;
                // After a sync recorded 60,000, a save at 60,000 queues nothing; otherwise the
                // sync calls getListeningStats and hands currentTotal to StatsSyncCallback.
                if (currentTotal == this.lastSyncedMs) return;
                api.getListeningStats(user.getUserId()).enqueue(new StatsSyncCallback(currentTotal, this));
            }
        } catch (Throwable error) {
            // JSONObject.put declares the checked JSONException; rethrow lets it and any other
            // throwable escape as they are, with no throws clause on saveStats.
            throw rethrow(error);
        }
    }

    @Override
    public final void onError(String error) {
        Intrinsics.checkNotNullParameter(error, "error");
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
