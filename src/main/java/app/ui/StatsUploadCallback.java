/*
 * Logs the result of the stats upload made on exit: a warning with the failure message, or a
 * completion line with the uploaded duration formatted by ListeningStatsManager.formatDuration.
 */
package app.ui;

import com.evvolia.app.util.Logger;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class StatsUploadCallback implements Callback {

    public final long durationMs;

    public StatsUploadCallback(long durationMs, ListeningStatsManager listeningStatsManager) {
        this.durationMs = durationMs;
    }

    @Override // retrofit2.Callback
    public final void onFailure(Call call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        Logger.INSTANCE.w("StatsManager", "退出时上传失败: " + t.getMessage());
    }

    @Override // retrofit2.Callback
    public final void onResponse(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        // Any HTTP reply, whatever its status, is logged as completed, since the status code is
        // not read.
        Logger.INSTANCE.i("StatsManager", "退出时上传完成: ".concat(ListeningStatsManager.formatDuration(this.durationMs)));
    }
}
