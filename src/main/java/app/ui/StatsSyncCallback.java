/*
 * Reconciles the local listening total with the server's after the server stats are fetched. The
 * larger total wins. A larger local total is uploaded. A larger server total replaces the local
 * one in memory and in the evvolia_stats preferences. Equal totals only mark the local total as
 * synced. A failed fetch uploads the local total anyway.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvolia.app.api.AuthApi;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class StatsSyncCallback implements Callback {

    public final long localTotalMs;

    public final ListeningStatsManager statsManager;

    public StatsSyncCallback(long localTotalMs, ListeningStatsManager listeningStatsManager) {
        this.localTotalMs = localTotalMs;
        this.statsManager = listeningStatsManager;
    }

    @Override // retrofit2.Callback
    public final void onFailure(Call call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        ListeningStatsManager.uploadStats(this.localTotalMs, this.statsManager);
    }

    @Override // retrofit2.Callback
    public final void onResponse(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        AuthApi.ListeningStatsData listeningStatsData = (AuthApi.ListeningStatsData) response.body();
        // The status is not checked: an error reply has no body, so the server total counts as 0.
        // Example: local 120000 and server 90000 uploads 120000; local 60000 and server 90000 sets
        // both fields to 90000.
        long serverTotalMs = listeningStatsData != null ? listeningStatsData.getTotal_ms() : 0L;
        ListeningStatsManager listeningStatsManager = this.statsManager;
        if (localTotalMs > serverTotalMs) {
            ListeningStatsManager.uploadStats(localTotalMs, listeningStatsManager);
        } else if (serverTotalMs > localTotalMs) {
            // Both fields are set before writing, so the stored values match those in memory.
            listeningStatsManager.totalListeningMs = serverTotalMs;
            listeningStatsManager.lastSyncedMs = serverTotalMs;
            Context context = listeningStatsManager.activity;
            // Without a context the new totals stay in memory only.
            if (context != null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("evvolia_stats", Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    if (edit != null) {
                        SharedPreferences.Editor putLong = edit.putLong("total_listening_time_ms", listeningStatsManager.totalListeningMs);
                        if (putLong != null) {
                            SharedPreferences.Editor putLong2 = putLong.putLong("last_synced_total_ms", listeningStatsManager.lastSyncedMs);
                            if (putLong2 != null) {
                                putLong2.apply();
                            }
                        }
                    }
                }
            }
        } else {
            // With equal totals only lastSyncedMs changes, and nothing is written to preferences.
            listeningStatsManager.lastSyncedMs = localTotalMs;
        }
    }
}
