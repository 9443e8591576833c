/*
 * Logs the outcome of a heartbeat request: failures as warnings with the exception text, non-2xx
 * replies as debug lines with the status code, successes not at all; nothing is retried.
 */
package app.ui;

import com.evvolia.app.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class HeartbeatCallback implements Callback {
    @Override // retrofit2.Callback
    public final void onFailure(Call call, Throwable t) {
        Logger.INSTANCE.w("MainActivity", "心跳发送失败: " + t.getMessage());
    }

    @Override // retrofit2.Callback
    public final void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            return;
        }
        Logger.INSTANCE.d("MainActivity", "[心跳] HTTP " + response.code());
    }
}
