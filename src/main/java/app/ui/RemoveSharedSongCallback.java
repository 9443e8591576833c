/*
 * Retrofit callback for removing a song from the shared list; it passes a boolean result and a
 * user-facing message to the given PlaylistToastCallback. The network-failure path and both
 * response paths each invoke it once.
 */
package app.ui;

import com.evvolia.app.api.AuthApi;
import com.evvolia.app.util.Logger;

import kotlin.jvm.internal.Intrinsics;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RemoveSharedSongCallback implements Callback {
    public final PlaylistToastCallback callback;

    public RemoveSharedSongCallback(PlaylistToastCallback playlistToastCallback) {
        this.callback = playlistToastCallback;
    }

    @Override // retrofit2.Callback
    public final void onFailure(Call call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        Logger.INSTANCE.e("PlaylistManager", "移除共享歌曲网络错误", t);
        this.callback.invoke(Boolean.FALSE, "网络连接失败");
    }

    @Override // retrofit2.Callback
    public final void onResponse(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        // A body with success false is a refusal, not a removal.
        AuthApi.RemoveSharedSongResponse body = (AuthApi.RemoveSharedSongResponse) response.body();
        // Cases: a 2xx response with a null body, or with success true or null, reports success; a
        // 2xx with success false, or any non-2xx code, reports failure.
        if (response.isSuccessful() && (body == null || !Boolean.FALSE.equals(body.getSuccess()))) {
            this.callback.invoke(Boolean.TRUE, "已移除推荐");
        } else {
            this.callback.invoke(Boolean.FALSE, "移除失败");
        }
    }
}
