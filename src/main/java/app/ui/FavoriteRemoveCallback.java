/*
 * Handles the server's reply to removing one Song from favorites. The song is dropped from
 * FavoriteManager's local favorites only when HTTP succeeds and the body reports success. That
 * case reports TRUE to the optional callback. Every other outcome, network failures included,
 * reports FALSE and leaves local favorites as they were.
 */
package app.ui;

import com.evvolia.app.FavoriteManager;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.Song;
import com.evvolia.app.util.Logger;

import kotlin.jvm.functions.Function1;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class FavoriteRemoveCallback implements Callback<AuthApi.RemoveFavoriteResponse> {
    public final FavoriteManager favoriteManager;
    public final Song song;
    /**
     * Optional; when set it receives exactly one Boolean per reply.
     */
    public final Function1 callback;

    public FavoriteRemoveCallback(FavoriteManager favoriteManager, Song song, Function1 callback) {
        this.favoriteManager = favoriteManager;
        this.song = song;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Call<AuthApi.RemoveFavoriteResponse> call, Response<AuthApi.RemoveFavoriteResponse> response) {
        Logger.INSTANCE.d("FavoriteManager", "删除收藏响应 - code: " + response.code() + ", isSuccessful: " + response.isSuccessful());

        // Reading the error body can throw IOException. This catch turns that into a FALSE result
        // instead of letting it escape. A callback that throws is not called a second time.
        boolean delivered = false;
        try {
            AuthApi.RemoveFavoriteResponse body = response.body();
            Logger.INSTANCE.d("FavoriteManager", "响应体: " + body);

            if (response.isSuccessful()) {
                // Retrofit gives a null errorBody for successful responses, so this read is
                // normally skipped and exists only to log anything that does arrive.
                String errorBody = null;
                ResponseBody errorBodyResponse = response.errorBody();
                if (errorBodyResponse != null) {
                    errorBody = errorBodyResponse.string();
                }
                if (!(errorBody == null || errorBody.length() == 0)) {
                    Logger.INSTANCE.e("FavoriteManager", "错误响应体: " + errorBody);
                }

                // A null body counts as failure, the same as success=false.
                if (body != null && body.getSuccess()) {
                    // The local removal runs before the callback, and any exception it throws
                    // falls to the catch, which reports FALSE.
                    this.favoriteManager.removeFromLocalFavorites(song);
                    Logger.INSTANCE.d("FavoriteManager", "删除收藏成功: " + song.getName());
                    if (callback != null) {
                        delivered = true;
                        callback.invoke(Boolean.TRUE);
                    }
                } else {
                    Logger.INSTANCE.e("FavoriteManager", "删除收藏失败 - success=false, message: " + (body != null ? body.getMessage() : null));
                    if (callback != null) {
                        delivered = true;
                        callback.invoke(Boolean.FALSE);
                    }
                }
            } else {
                ResponseBody errorBodyResponse = response.errorBody();
                // string() consumes the error body and can throw IOException; the catch turns that
                // into FALSE, because delivered is still false at that point.
                String errorBody = errorBodyResponse != null ? errorBodyResponse.string() : null;
                Logger.INSTANCE.e("FavoriteManager", "删除收藏HTTP失败: " + response.code() + ", 错误体: " + errorBody);
                if (callback != null) {
                    delivered = true;
                    callback.invoke(Boolean.FALSE);
                }
            }
        } catch (Exception e) {
            Logger.INSTANCE.e("FavoriteManager", "处理删除收藏响应时出错", e);
            if (callback != null && !delivered) {
                callback.invoke(Boolean.FALSE);
            }
        }
    }

    @Override
    public final void onFailure(Call<AuthApi.RemoveFavoriteResponse> call, Throwable t) {
        Logger.INSTANCE.e("FavoriteManager", "删除收藏网络错误", t);
        // A network failure never touches local favorites.
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }
    }
}
