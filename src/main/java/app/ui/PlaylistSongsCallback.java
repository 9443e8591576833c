/*
 * Turns the server's list of playlist songs into app songs and passes them to a callback. Whenever
 * the server data can't be used, it falls back to the PlaylistManager's cached songs for the same
 * playlist. The fallback covers a transport failure, an unsuccessful status or null body, and any
 * exception while mapping.
 */
package app.ui;

import kotlin.jvm.functions.Function1;

import kotlin.collections.CollectionsKt;

import com.evvolia.app.api.AuthApi;
import com.evvolia.app.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PlaylistSongsCallback implements Callback<List<? extends AuthApi.ServerPlaylistSong>> {
    public final Function1 callback;
    public final String playlistId;
    public final PlaylistManager manager;

    public PlaylistSongsCallback(Function1 callback, PlaylistManager playlistManager, String playlistId) {
        this.callback = callback;
        this.manager = playlistManager;
        this.playlistId = playlistId;
    }

    @Override
    public final void onFailure(Call<List<? extends AuthApi.ServerPlaylistSong>> call, Throwable t) {
        List cachedSongs = this.manager.getCachedSongs(this.playlistId);
        Logger.INSTANCE.e("PlaylistManager", "获取歌单歌曲网络错误，使用本地存储", t);
        this.callback.invoke(cachedSongs);
    }

    @Override
    public final void onResponse(Call<List<? extends AuthApi.ServerPlaylistSong>> call, Response<List<? extends AuthApi.ServerPlaylistSong>> response) {
        try {
            // An empty but successful list still takes this branch, so the callback gets an empty
            // list rather than the cached songs.
            if (response.isSuccessful() && response.body() != null) {
                List<? extends AuthApi.ServerPlaylistSong> body = response.body();
                Iterable iterable = body;
                // collectionSizeOrDefault takes the list's own size because it is a Collection, so
                // the array is sized exactly; 10 applies only to an iterable that is not a
                // Collection.
                ArrayList songs = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                Iterator it = iterable.iterator();
                while (it.hasNext()) {
                    songs.add(((AuthApi.ServerPlaylistSong) it.next()).toSong());
                }
                Logger.INSTANCE.d("PlaylistManager", "获取歌单歌曲成功，共 " + songs.size() + " 首");
                this.callback.invoke(songs);
                return;
            }
            List cachedSongs = this.manager.getCachedSongs(this.playlistId);
            Logger.INSTANCE.w("PlaylistManager", "网络获取失败，使用本地存储");
            this.callback.invoke(cachedSongs);
        } catch (Exception e) {
            List cachedSongs2 = this.manager.getCachedSongs(this.playlistId);
            Logger.INSTANCE.e("PlaylistManager", "处理获取歌单歌曲响应时出错，使用本地存储", e);
            this.callback.invoke(cachedSongs2);
        }
    }
}
