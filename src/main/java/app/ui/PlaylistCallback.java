package app.ui;

import com.evvolia.app.util.Logger;

import com.evvolia.app.api.AuthApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the shared playlist. Each outcome invokes the callback once: the list on
 * success, an error text on a network error, an HTTP failure or a missing body.
 */
public final class PlaylistCallback implements Callback<List<AuthApi.SharedSong>> {
    public final SongListCallback callback;

    public PlaylistCallback(SongListCallback songListCallback) {
        this.callback = songListCallback;
    }

    @Override
    public final void onFailure(Call call, Throwable throwable) {
        Logger.INSTANCE.e("PlaylistManager", "获取共享歌单网络错误", throwable);
        this.callback.onError("网络连接失败");
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // A non-2xx status or a null body counts as failure and is logged with the status code.
        if (response.isSuccessful() && response.body() != null) {
            Object body = response.body();
            this.callback.onSuccess((List<AuthApi.SharedSong>) body);
            return;
        }
        Logger.INSTANCE.e("PlaylistManager", "获取共享歌单失败: " + response.code());
        this.callback.onError("HTTP " + response.code());
    }
}
