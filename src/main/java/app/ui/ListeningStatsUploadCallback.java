/*
 * Completes an upload of a fixed listenedTime snapshot for ListeningStatsManager. The value
 * recorded as synced is that snapshot, not the manager's current total, which may have grown while
 * the request was in flight.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvolia.app.api.AuthApi;
import com.evvolia.app.util.Logger;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the listening-time upload. Only a confirmed success records listenedTime as the last
 * synced value, both in memory and in "evvolia_stats". Failures are only logged, and lastSyncedMs
 * is left unchanged.
 */
public final class ListeningStatsUploadCallback implements Callback<AuthApi.ListeningStatsResponse> {
    public final ListeningStatsManager statsManager;
    public final long listenedTime;

    public ListeningStatsUploadCallback(long listenedTime, ListeningStatsManager statsManager) {
        this.statsManager = statsManager;
        this.listenedTime = listenedTime;
    }

    @Override
    public final void onResponse(Call<AuthApi.ListeningStatsResponse> call, Response<AuthApi.ListeningStatsResponse> response) {
        if (response.isSuccessful()) {
            AuthApi.ListeningStatsResponse data = response.body();
            // A null body, a null success or a false success all count as failure; areEqual
            // accepts the null.
            if (data != null ? Intrinsics.areEqual(data.getSuccess(), Boolean.TRUE) : false) {
                // Example: if 120000 was sent and the total has since reached 125000, lastSyncedMs
                // becomes 120000, so the extra 5000 stays above it.
                statsManager.lastSyncedMs = listenedTime;
                Context context = statsManager.activity;
                if (context != null) {
                    // apply() writes the change asynchronously.
                    SharedPreferences prefs = context.getSharedPreferences("evvolia_stats", Context.MODE_PRIVATE);
                    if (prefs != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (editor != null) {
                            // Only the last-synced key is written here; total_listening_time_ms is
                            // left to other code.
                            SharedPreferences.Editor putLong = editor.putLong("last_synced_total_ms", statsManager.lastSyncedMs);
                            if (putLong != null) {
                                putLong.apply();
                            }
                        }
                    }
                }
                Logger.INSTANCE.d("StatsManager", "同步听歌时长到服务器: ".concat(ListeningStatsManager.formatDuration(listenedTime)));
            }
        }
    }

    @Override
    public final void onFailure(Call<AuthApi.ListeningStatsResponse> call, Throwable t) {
        // No retry is scheduled here; lastSyncedMs keeps its old value.
        Logger.INSTANCE.w("StatsManager", "上传听歌时长失败: " + t.getMessage());
    }
}
