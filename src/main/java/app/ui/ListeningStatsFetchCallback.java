/*
 * Reconciles the server's listening total with ListeningStatsManager's totalListeningMs. When the
 * local total is ahead, it is uploaded. When the server total is ahead, it is adopted in memory
 * and persisted to "evvolia_stats". All state is the manager's own fields, which this callback
 * reads and writes directly: handler, syncRunnable, totalListeningMs, lastSyncedMs and activity.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.evvolia.app.api.AuthApi;
import com.evvolia.app.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Merges the server total with the local one; the larger wins and the local total never decreases.
 * Every path, including errors, reposts syncRunnable after 15000 ms (15 s), so polling continues.
 * A pending post is dropped first, so overlapping fetches (login posts one too) keep one chain.
 */
public final class ListeningStatsFetchCallback implements Callback<AuthApi.ListeningStatsData> {
    public final ListeningStatsManager statsManager;

    public ListeningStatsFetchCallback(ListeningStatsManager statsManager) {
        this.statsManager = statsManager;
    }

    @Override
    public final void onResponse(Call<AuthApi.ListeningStatsData> call, Response<AuthApi.ListeningStatsData> response) {
        Handler handler;
        Runnable syncRunnable;
        Context ctx;
        handler = this.statsManager.handler;
        syncRunnable = this.statsManager.syncRunnable;
        handler.removeCallbacks(syncRunnable);
        if (!response.isSuccessful()) {
            Logger.INSTANCE.w("StatsManager", "拉取服务器听歌时长失败: code=" + response.code() + " msg=" + response.message());
            handler.postDelayed(syncRunnable, 15000L);
            return;
        }
        AuthApi.ListeningStatsData body = response.body();
        if (body == null) {
            Logger.INSTANCE.w("StatsManager", "拉取服务器听歌时长: body 为 null");
            handler.postDelayed(syncRunnable, 15000L);
            return;
        }
        long serverMs = body.getTotal_ms();
        Logger.INSTANCE.i("StatsManager", "服务器返回: userId=" + body.getUser_id() + " total=" + ListeningStatsManager.formatDuration(serverMs) + " 本地=" + ListeningStatsManager.formatDuration(statsManager.totalListeningMs));
        long localMs = statsManager.totalListeningMs;
        // Example: local 120000 and server 90000 triggers an upload of 120000. The check below is
        // then false and the local total is kept.
        if (localMs > serverMs) {
            ListeningStatsManager.uploadStats(localMs, statsManager);
        }
        // Re-read after uploadStats rather than reusing localMs, so the comparison uses the
        // manager's value as it stands now.
        long currentMs = statsManager.totalListeningMs;
        // Example: local 60000 and server 90000 sets both totalListeningMs and lastSyncedMs to
        // 90000. Equal values go to the else branch and write nothing.
        if (serverMs > currentMs) {
            statsManager.totalListeningMs = serverMs;
            // lastSyncedMs becomes serverMs because the server already holds that total.
            statsManager.lastSyncedMs = serverMs;
            ctx = statsManager.activity;
            // With no activity the new totals stay in memory only and are not saved.
            if (ctx != null) {
                SharedPreferences prefs = ctx.getSharedPreferences("evvolia_stats", Context.MODE_PRIVATE);
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        // These keys are the same ones ListeningStatsUploadCallback writes, so
                        // both callbacks share the stored last-synced value.
                        SharedPreferences.Editor putLong = editor.putLong("total_listening_time_ms", statsManager.totalListeningMs);
                        if (putLong != null) {
                            SharedPreferences.Editor putLong2 = putLong.putLong("last_synced_total_ms", statsManager.lastSyncedMs);
                            if (putLong2 != null) {
                                putLong2.apply();
                            }
                        }
                    }
                }
            }
            Logger.INSTANCE.i("StatsManager", "从服务器同步(上升): ".concat(ListeningStatsManager.formatDuration(serverMs)));
        } else {
            Logger.INSTANCE.d("StatsManager", "本地" + ListeningStatsManager.formatDuration(currentMs) + " >= 服务器" + ListeningStatsManager.formatDuration(serverMs) + "，保持不变");
        }
        handler.postDelayed(syncRunnable, 15000L);
    }

    @Override
    public final void onFailure(Call<AuthApi.ListeningStatsData> call, Throwable t) {
        Logger.INSTANCE.w("StatsManager", "获取服务器听歌时长失败: " + t.getMessage());
        // A network failure changes no totals; it only reschedules the next poll.
        statsManager.handler.removeCallbacks(statsManager.syncRunnable);
        statsManager.handler.postDelayed(statsManager.syncRunnable, 15000L);
    }
}
