/*
 * Reacts to the reply to an add-song-to-playlist request through Retrofit's two callbacks. Each of
 * the four paths runs the same three steps in the same order: store the song through
 * modifyLocalPlaylistSongs with true, then log, then invoke callback. The four paths are a network
 * failure, a successful reply whose body reports success, any other reply, and an exception while
 * handling a reply. Only the log level and text differ between them.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.Song;
import com.evvolia.app.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Every outcome stores the song locally and reports success to the caller.
public final class AddSongCallback implements Callback<AuthApi.AddSongToPlaylistResponse> {
    public final String playlistId;
    public final Song song;
    public final PlaylistManager manager;
    /**
     * Takes one Boolean argument; every path here passes Boolean.TRUE.
     */
    public final Function1 callback;

    public AddSongCallback(PlaylistManager playlistManager, String playlistId, Song song, Function1 callback) {
        this.manager = playlistManager;
        this.playlistId = playlistId;
        this.song = song;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call<AuthApi.AddSongToPlaylistResponse> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        this.manager.modifyLocalPlaylistSongs(this.playlistId, this.song, true);
        Logger.INSTANCE.e("PlaylistManager", "添加歌曲到歌单网络错误，使用本地存储", t);
        this.callback.invoke(Boolean.TRUE);
    }

    @Override
    public final void onResponse(Call<AuthApi.AddSongToPlaylistResponse> call, Response<AuthApi.AddSongToPlaylistResponse> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        try {
            // All three checks must pass for the debug path; for example a 2xx reply with a null
            // body, or one whose success is false, falls through to the warning path.
            if (response.isSuccessful()) {
                AuthApi.AddSongToPlaylistResponse body = response.body();
                if (body != null) {
                    if (body.getSuccess()) {
                        this.manager.modifyLocalPlaylistSongs(this.playlistId, this.song, true);
                        Logger.INSTANCE.d("PlaylistManager", "添加歌曲到歌单成功");
                        this.callback.invoke(Boolean.TRUE);
                        return;
                    }
                }
            }
            // Reached for non-2xx replies, a null body or success false.
            this.manager.modifyLocalPlaylistSongs(this.playlistId, this.song, true);
            Logger.INSTANCE.w("PlaylistManager", "网络添加失败，使用本地存储");
            this.callback.invoke(Boolean.TRUE);
        } catch (Exception e) {
            this.manager.modifyLocalPlaylistSongs(this.playlistId, this.song, true);
            Logger.INSTANCE.e("PlaylistManager", "处理添加歌曲响应时出错，使用本地存储", e);
            this.callback.invoke(Boolean.TRUE);
        }
    }
}
