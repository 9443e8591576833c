/*
 * Retrofit callback for removing a song from a playlist on the server. Only when the server
 * confirms success does it apply the same removal to the local playlist through the manager and
 * report true. Every other outcome logs details and reports false, including network errors and
 * exceptions thrown while handling the response.
 */
package app.ui;

import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.Song;
import com.evvolia.app.util.Logger;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RemoveSongFromPlaylistCallback implements Callback {
    public final RemoveSongCallback callback;
    public final PlaylistManager manager;
    public final String playlistId;
    public final String songId;

    public RemoveSongFromPlaylistCallback(String songId, PlaylistManager playlistManager, String playlistId, RemoveSongCallback removeSongCallback) {
        this.songId = songId;
        this.manager = playlistManager;
        this.playlistId = playlistId;
        this.callback = removeSongCallback;
    }

    @Override // retrofit2.Callback
    public final void onFailure(Call call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        Logger.INSTANCE.e("PlaylistManager", "从歌单移除歌曲网络错误", t);
        this.callback.invoke(false);
    }

    @Override // retrofit2.Callback
    public final void onResponse(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        try {
            if (response.isSuccessful()) {
                AuthApi.RemoveSongFromPlaylistResponse body = (AuthApi.RemoveSongFromPlaylistResponse) response.body();
                // A 2xx response also needs a non-null body with success true; a missing body or
                // success false falls through to the failure log below.
                if (body != null && body.getSuccess()) {
                    // Only songId carries data; every other field is an empty string, 0 or false,
                    // and the manager is given this object for the local update.
                    Song songToRemove = new Song(this.songId, "", "", "", "", "", 0L, "", false, "", "", "", "", "");
                    // The local playlist changes only after the server has confirmed the removal,
                    // so a failed call leaves local data untouched.
                    this.manager.modifyLocalPlaylistSongs(this.playlistId, songToRemove, false);
                    Logger.INSTANCE.d("PlaylistManager", "从歌单移除歌曲成功");
                    this.callback.invoke(true);
                    return;
                }
            }
            ResponseBody errorBody = response.errorBody();
            // When the response was a 2xx whose body said no, there is no error body, so the log
            // shows null.
            String errorMsg = errorBody != null ? errorBody.string() : null;
            Logger.INSTANCE.e("PlaylistManager", "从歌单移除歌曲失败: " + response.code() + ", 错误体: " + errorMsg);
            this.callback.invoke(false);
        } catch (Exception e) {
            Logger.INSTANCE.e("PlaylistManager", "处理移除歌曲响应时出错", e);
            this.callback.invoke(false);
        }
    }
}
