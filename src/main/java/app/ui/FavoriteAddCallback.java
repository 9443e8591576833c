/*
 * Retrofit callback for an add-favourite request that turns every outcome into at most one boolean
 * for an optional callback. True is delivered only when the HTTP status is successful and the body
 * reports success, and only then is the song also saved to FavoriteManager's local favourites. A
 * network failure, an HTTP error, or a missing or unsuccessful body gives false. An exception
 * while handling also gives false, unless a result was already sent.
 */
package app.ui;

import okhttp3.ResponseBody;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import com.evvolia.app.FavoriteManager;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.Song;
import com.evvolia.app.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class FavoriteAddCallback implements Callback<AuthApi.AddFavoriteResponse> {

    public final FavoriteManager favoriteManager;

    public final Song song;
    /**
     * May be null; every path checks it before invoking.
     */
    public final Function1 callback;

    public FavoriteAddCallback(FavoriteManager favoriteManager, Song song, Function1 callback) {
        this.favoriteManager = favoriteManager;
        this.song = song;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        Logger.INSTANCE.e("FavoriteManager", "添加收藏网络错误", t);
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Shared false value for every failure path below.
        Boolean bool = Boolean.FALSE;
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        Logger logger = Logger.INSTANCE;
        logger.d("FavoriteManager", "添加收藏响应 - code: " + response.code() + ", isSuccessful: " + response.isSuccessful());
        // A callback that throws is not called a second time.
        boolean delivered = false;
        try {
            AuthApi.AddFavoriteResponse addFavoriteResponse = (AuthApi.AddFavoriteResponse) response.body();
            logger.d("FavoriteManager", "响应体: " + addFavoriteResponse);
            if (response.isSuccessful()) {
                ResponseBody errorBody = response.errorBody();
                String string = errorBody != null ? errorBody.string() : null;
                if (string != null && string.length() != 0) {
                    logger.e("FavoriteManager", "错误响应体: " + string);
                }
                // A null body counts as failure even with a 2xx status.
                if (addFavoriteResponse != null && addFavoriteResponse.getSuccess()) {
                    // The local copy is written only after the server confirms, and before the
                    // callback, so it has run by the time the callback is told true.
                    this.favoriteManager.addToLocalFavorites(this.song);
                    logger.d("FavoriteManager", "添加收藏成功: " + this.song.getName());
                    if (callback != null) {
                        delivered = true;
                        callback.invoke(Boolean.TRUE);
                        return;
                    }
                    return;
                }
                logger.e("FavoriteManager", "添加收藏失败 - success=false, message: " + (addFavoriteResponse != null ? addFavoriteResponse.getMessage() : null));
                if (callback != null) {
                    delivered = true;
                    callback.invoke(bool);
                    return;
                }
                return;
            }
            // For a non-2xx status the error body is read only for the log, and the result is
            // false.
            ResponseBody errorBody2 = response.errorBody();
            String string2 = errorBody2 != null ? errorBody2.string() : null;
            logger.e("FavoriteManager", "添加收藏HTTP失败: " + response.code() + ", 错误体: " + string2);
            if (callback != null) {
                delivered = true;
                callback.invoke(bool);
            }
        } catch (Exception e) {
            // Reached when, for example, reading the error body or adding locally throws. False is
            // sent only if no result went out yet.
            Logger.INSTANCE.e("FavoriteManager", "处理添加收藏响应时出错", e);
            if (callback != null && !delivered) {
                callback.invoke(bool);
            }
        }
    }
}
