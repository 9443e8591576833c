/*
 * Builds a Playlist from the reply to a create-playlist request, upserts it through the manager
 * and passes it with Boolean.TRUE to callback on every path that completes. Only a 2xx reply whose
 * body reports success keeps the server's id; network failure, any other reply and an exception
 * before delivery each build the same playlist under a timestamp id. The four constructions differ
 * only in id: the other fields come from the constructor, plus an empty song list, a zero and
 * empty strings.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function2;

import kotlin.collections.CollectionsKt;

import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.Playlist;
import com.evvolia.app.model.UserInfo;
import com.evvolia.app.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Falls back to a locally stored playlist with a "local_" id when the server does not create one.
public final class CreatePlaylistCallback implements Callback<AuthApi.CreatePlaylistResponse> {
    public final String description;
    public final String playlistName;
    public final PlaylistManager manager;
    public final UserInfo user;
    /**
     * Takes the success flag and the new Playlist, in that order.
     */
    public final Function2 callback;

    public CreatePlaylistCallback(UserInfo userInfo, String playlistName, String description, PlaylistManager playlistManager, Function2 callback) {
        this.user = userInfo;
        this.playlistName = playlistName;
        this.description = description;
        this.manager = playlistManager;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call<AuthApi.CreatePlaylistResponse> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        // The id is the prefix plus epoch milliseconds, so 12345 ms gives local_12345; two
        // fallbacks within the same millisecond build the same id.
        String localId = "local_" + System.currentTimeMillis();
        Playlist newPlaylist = new Playlist(localId, this.playlistName, this.description, "", this.user.getUserId(), CollectionsKt.emptyList(), 0, "", "");
        this.manager.upsertPlaylist(newPlaylist);
        Logger.INSTANCE.e("PlaylistManager", "创建歌单网络错误，使用本地存储", t);
        this.callback.invoke(Boolean.TRUE, newPlaylist);
    }

    @Override
    public final void onResponse(Call<AuthApi.CreatePlaylistResponse> call, Response<AuthApi.CreatePlaylistResponse> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        boolean delivered = false;
        try {
            if (response.isSuccessful()) {
                AuthApi.CreatePlaylistResponse body = response.body();
                if (body != null) {
                    if (body.getSuccess()) {
                        // Reads the body a second time; it was already non-null at the check
                        // above, and checkNotNull would throw NullPointerException otherwise.
                        AuthApi.CreatePlaylistResponse created = response.body();
                        Intrinsics.checkNotNull(created);
                        String serverId = created.getId();
                        // A success reply without an id yields a playlist whose id is the empty
                        // string, not a local_ id.
                        if (serverId == null) {
                            serverId = "";
                        }
                        Playlist newPlaylist = new Playlist(serverId, this.playlistName, this.description, "", this.user.getUserId(), CollectionsKt.emptyList(), 0, "", "");
                        this.manager.upsertPlaylist(newPlaylist);
                        Logger.INSTANCE.d("PlaylistManager", "创建歌单成功: " + this.playlistName);
                        // Set right before invoke, so a failure in upsert or logging above still
                        // leaves it false and reaches the local fallback.
                        delivered = true;
                        this.callback.invoke(Boolean.TRUE, newPlaylist);
                        return;
                    }
                }
            }
            // Reached for non-2xx replies, a null body or success false.
            String localId = "local_" + System.currentTimeMillis();
            Playlist newPlaylist2 = new Playlist(localId, this.playlistName, this.description, "", this.user.getUserId(), CollectionsKt.emptyList(), 0, "", "");
            this.manager.upsertPlaylist(newPlaylist2);
            Logger.INSTANCE.w("PlaylistManager", "网络创建失败，使用本地存储");
            delivered = true;
            this.callback.invoke(Boolean.TRUE, newPlaylist2);
        } catch (Exception e) {
            // Exceptions from the success branch land here too and produce a local playlist; one
            // thrown by the caller's callback is passed on instead.
            if (delivered) throw e;
            String localId2 = "local_" + System.currentTimeMillis();
            Playlist newPlaylist3 = new Playlist(localId2, this.playlistName, this.description, "", this.user.getUserId(), CollectionsKt.emptyList(), 0, "", "");
            this.manager.upsertPlaylist(newPlaylist3);
            Logger.INSTANCE.e("PlaylistManager", "处理创建歌单响应时出错，使用本地存储", e);
            this.callback.invoke(Boolean.TRUE, newPlaylist3);
        }
    }
}
