/*
 * Retrofit callback for refreshing the playlists from the server. On a successful response with a
 * body it converts each server playlist to a local one and replaces the manager's list. It then
 * saves the list locally and notifies listeners, in that order. Network errors, error responses
 * and any exception while handling the response are only logged, so the existing list stays as it
 * was.
 */
package app.ui;

import kotlin.collections.CollectionsKt;

import com.evvolia.app.api.AuthApi;
import com.evvolia.app.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PlaylistRefreshCallback implements Callback {
    public final PlaylistManager manager;

    public PlaylistRefreshCallback(PlaylistManager playlistManager) {
        this.manager = playlistManager;
    }

    @Override // retrofit2.Callback
    public final void onFailure(Call call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        Logger.INSTANCE.e("PlaylistManager", "从服务器刷新歌单网络错误", t);
    }

    @Override // retrofit2.Callback
    public final void onResponse(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        try {
            // A successful response with a null body falls through to the error log below, just
            // like a non-2xx response.
            if (response.isSuccessful() && response.body() != null) {
                Object body = response.body();
                Intrinsics.checkNotNull(body);
                Iterable<AuthApi.ServerPlaylist> serverPlaylists = (List<AuthApi.ServerPlaylist>) body;
                // The size hint is the source's size when it is a Collection, otherwise 10.
                ArrayList converted = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(serverPlaylists, 10));
                for (AuthApi.ServerPlaylist item : serverPlaylists) {
                    converted.add(item.toPlaylist());
                }
                List newPlaylists = CollectionsKt.toMutableList((Collection) converted);
                PlaylistManager playlistManager = this.manager;
                synchronized (this) {
                    // The whole list is replaced with a new mutable copy rather than being merged
                    // item by item; the lock held is this callback object.
                    playlistManager.playlists = newPlaylists;
                }
                // Saving comes before notifying, so listeners run after the new list has been
                // persisted.
                this.manager.saveLocalPlaylists();
                this.manager.notifyListeners();
                Logger.INSTANCE.d("PlaylistManager", "从服务器刷新歌单成功，共 " + this.manager.playlists.size() + " 个歌单");
                return;
            }
            String errorMsg = null;
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                // string() reads the whole error body; an IOException here is caught and logged
                // below.
                errorMsg = errorBody.string();
            }
            Logger.INSTANCE.e("PlaylistManager", "从服务器刷新歌单失败: " + response.code() + ", 错误体: " + errorMsg);
        } catch (Exception e) {
            Logger.INSTANCE.e("PlaylistManager", "处理刷新歌单响应时出错", e);
        }
    }
}
