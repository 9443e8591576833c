package app.ui;

import com.evvolia.app.util.Logger;

import kotlin.collections.EmptyList;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the shared playlist. Each outcome invokes the callback once. Any failure
 * delivers an empty list, so the caller cannot tell an error from an empty playlist.
 */
public final class PlaylistCallback implements Callback {
    public final SongListCallback callback;

    public PlaylistCallback(SongListCallback songListCallback) {
        this.callback = songListCallback;
    }

    @Override
    public final void onFailure(Call call, Throwable throwable) {
        Logger.INSTANCE.e("PlaylistManager", "获取共享歌单网络错误", throwable);
        this.callback.invoke(EmptyList.INSTANCE);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // A non-2xx status or a null body counts as failure and is logged with the status code.
        if (response.isSuccessful() && response.body() != null) {
            Object body = response.body();
            this.callback.invoke(body);
            return;
        }
        Logger.INSTANCE.e("PlaylistManager", "获取共享歌单失败: " + response.code());
        this.callback.invoke(EmptyList.INSTANCE);
    }
}
