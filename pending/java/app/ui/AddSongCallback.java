package app.ui;

import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.Song;
import com.evvolia.app.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Every outcome stores the song locally and reports success to the caller.
public final class AddSongCallback implements Callback<AuthApi.AddSongToPlaylistResponse> {
    public final String $playlistId;
    public final Song $song;
    public final PlaylistManager this$0;
    public final m6.i_2 $callback;

    public AddSongCallback(PlaylistManager playlistManager, String playlistId, Song song, l6.l_2 callback) {
        this.this$0 = playlistManager;
        this.$playlistId = playlistId;
        this.$song = song;
        // Stored as m6.i_2 but invoked as l6.l_2, so the callback passed in must be of both types.
        this.$callback = (m6.i_2) callback;
    }

    @Override
    public final void onFailure(Call<AuthApi.AddSongToPlaylistResponse> call, Throwable t) {
        m6.h.f(call, "call");
        m6.h.f(t, "t");
        // A network failure still adds the song locally and reports TRUE, so the caller cannot
        // tell it apart from a server success.
        this.this$0.modifyLocalPlaylistSongs(this.$playlistId, this.$song, true);
        Logger.INSTANCE.e("PlaylistManager", "添加歌曲到歌单网络错误，使用本地存储", t);
        ((l6.l_2) this.$callback).invoke(Boolean.TRUE);
    }

    @Override
    public final void onResponse(Call<AuthApi.AddSongToPlaylistResponse> call, Response<AuthApi.AddSongToPlaylistResponse> response) {
        m6.h.f(call, "call");
        m6.h.f(response, "response");
        try {
            if (response.isSuccessful()) {
                AuthApi.AddSongToPlaylistResponse body = response.body();
                if (body != null) {
                    if (body.getSuccess()) {
                        this.this$0.modifyLocalPlaylistSongs(this.$playlistId, this.$song, true);
                        Logger.INSTANCE.d("PlaylistManager", "添加歌曲到歌单成功");
                        ((l6.l_2) this.$callback).invoke(Boolean.TRUE);
                        return;
                    }
                }
            }
            // Reached on an HTTP error, a null body or success false. All three take the same
            // local path as a network failure.
            this.this$0.modifyLocalPlaylistSongs(this.$playlistId, this.$song, true);
            Logger.INSTANCE.w("PlaylistManager", "网络添加失败，使用本地存储");
            ((l6.l_2) this.$callback).invoke(Boolean.TRUE);
        } catch (Exception e) {
            // Any exception while handling the response also ends in the local store and a TRUE
            // result.
            this.this$0.modifyLocalPlaylistSongs(this.$playlistId, this.$song, true);
            Logger.INSTANCE.e("PlaylistManager", "处理添加歌曲响应时出错，使用本地存储", e);
            ((l6.l_2) this.$callback).invoke(Boolean.TRUE);
        }
    }
}
