/*
 * Handles the server's reply to a playlist delete request and reports the outcome to a handler as
 * a Boolean. Only a successful HTTP status with a body whose success flag is set removes the
 * playlist from the PlaylistManager and reports true. Every other outcome, including transport
 * failures and exceptions while reading the reply, is logged and reported as false.
 */
package app.ui;

import okhttp3.ResponseBody;

import com.evvolia.app.api.AuthApi;
import com.evvolia.app.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PlaylistDeleteCallback implements Callback<AuthApi.DeletePlaylistResponse> {
    public final PlaylistActionHandler callback;
    public final String playlistId;
    public final PlaylistManager manager;

    public PlaylistDeleteCallback(PlaylistManager playlistManager, String playlistId, PlaylistActionHandler playlistActionHandler) {
        this.manager = playlistManager;
        this.playlistId = playlistId;
        this.callback = playlistActionHandler;
    }

    @Override
    public final void onFailure(Call<AuthApi.DeletePlaylistResponse> call, Throwable t) {
        Logger.INSTANCE.e("PlaylistManager", "删除歌单网络错误", t);
        this.callback.invoke(Boolean.FALSE);
    }

    @Override
    public final void onResponse(Call<AuthApi.DeletePlaylistResponse> call, Response<AuthApi.DeletePlaylistResponse> response) {
        try {
            if (response.isSuccessful()) {
                AuthApi.DeletePlaylistResponse body = response.body();
                if (body != null && body.getSuccess()) {
                    // The playlist is removed locally before the handler is told, so a handler
                    // that reads the manager already finds it gone.
                    this.manager.removePlaylist(this.playlistId);
                    Logger.INSTANCE.d("PlaylistManager", "删除歌单成功");
                    this.callback.invoke(Boolean.TRUE);
                    return;
                }
            }
            // Reached for non-2xx codes and for 2xx replies with a null body or a false success
            // flag. For those 2xx replies errorBody is null, so the log shows null.
            ResponseBody errorBody = response.errorBody();
            String errorMsg = errorBody != null ? errorBody.string() : null;
            Logger.INSTANCE.e("PlaylistManager", "删除歌单失败: " + response.code() + ", 错误体: " + errorMsg);
            this.callback.invoke(Boolean.FALSE);
        } catch (Exception e) {
            Logger.INSTANCE.e("PlaylistManager", "处理删除歌单响应时出错", e);
            this.callback.invoke(Boolean.FALSE);
        }
    }
}
