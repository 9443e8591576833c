/*
 * Turns the Retrofit result of the shared-song count query into one call of a two-argument
 * callback with a count and a max, on success and failure alike.
 */
package app.ui;

import com.evvolia.app.api.AuthApi;
import com.evvolia.app.util.Logger;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SharedUserCountCallback implements Callback<AuthApi.SharedUserCount> {
    public final Function2 callback;

    public SharedUserCountCallback(Function2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        Logger.INSTANCE.e("PlaylistManager", "查询共享歌曲数量网络错误", t);
        // A network failure is logged and reported as the pair (0, 4), the same pair used for an
        // unsuccessful or empty response.
        Integer integer = 0;
        Integer integer1 = 4;
        this.callback.invoke(integer, integer1);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        boolean successful = response.isSuccessful();
        Function2 callback = this.callback;
        // Only a 2xx response with a non-null body supplies its own count and max; a 500, or a 200
        // with no body, falls through to (0, 4).
        if (successful && response.body() != null) {
            Object value = response.body();
            Intrinsics.checkNotNull(value);
            AuthApi.SharedUserCount count = (AuthApi.SharedUserCount) value;
            callback.invoke(count.getCount(), count.getMax());
            return;
        }
        callback.invoke(0, 4);
    }
}
