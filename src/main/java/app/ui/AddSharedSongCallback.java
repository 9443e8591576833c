/*
 * Turns the reply to an add-shared-song request into one call of the handler's showResult, which
 * carries a success flag, a message to show and a remaining count. Network failures, HTTP errors,
 * refusals in the body and successes each end in that single call. The only exception is when
 * reading the error body throws, and then the IOException leaves the callback unchecked. Error
 * text comes from the JSON error field of the error body when that parses, and from the status
 * code otherwise.
 */
package app.ui;

import com.evvolia.app.api.AuthApi;
import com.evvolia.app.util.Logger;

import okhttp3.ResponseBody;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AddSharedSongCallback implements Callback {

    public final ShareResultHandler handler;

    public AddSharedSongCallback(ShareResultHandler shareResultHandler) {
        this.handler = shareResultHandler;
    }

    @Override // retrofit2.Callback
    public final void onFailure(Call call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        Logger.INSTANCE.e("PlaylistManager", "添加共享歌曲网络错误", t);
        this.handler.showResult(Boolean.FALSE, "网络连接失败，请稍后重试", -1);
    }

    @Override // retrofit2.Callback
    public final void onResponse(Call call, Response response) {
        String string;
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        boolean isSuccessful = response.isSuccessful();
        ShareResultHandler shareResultHandler = this.handler;
        // A 2xx reply without a body is not a success: it falls through to the error path, where
        // errorBody is null, giving e.g. 推荐失败: 200.
        if (isSuccessful && response.body() != null) {
            Object body = response.body();
            Intrinsics.checkNotNull(body);
            AuthApi.AddSharedSongResponse addSharedSongResponse = (AuthApi.AddSharedSongResponse) body;
            Integer remaining = addSharedSongResponse.getRemaining();
            String message = addSharedSongResponse.getMessage();
            // A body with success false is a refusal: its message is shown and nothing changes.
            if (Boolean.FALSE.equals(addSharedSongResponse.getSuccess())) {
                shareResultHandler.showResult(Boolean.FALSE, message == null ? "推荐失败" : message, -1);
                return;
            }
            // Only an explicit false is a refusal, so a null success flag lands here and counts as
            // success.
            Boolean bool = Boolean.TRUE;
            // A missing message falls back to default text, and a missing remaining count to -1,
            // which makes the handler count the recommendation locally.
            shareResultHandler.showResult(bool, message == null ? "推荐成功" : message, Integer.valueOf(remaining != null ? remaining.intValue() : -1));
            return;
        }
        ResponseBody errorBody = response.errorBody();
        String errorMessage;
        try {
            // A missing error body becomes the empty string, which the JSON parse below rejects.
            errorMessage = (errorBody == null || (string = errorBody.string()) == null) ? "" : string;
        } catch (IOException e) {
            // string() declares IOException; it is rethrown unchecked
            throw sneakyThrow(e);
        }
        try {
            // Example: {"error":"limit"} yields limit, {} yields the default 推荐失败, and an empty or
            // non-JSON body throws, yielding e.g. 推荐失败: 500.
            errorMessage = new JSONObject(errorMessage).optString("error", "推荐失败");
        } catch (Exception unused) {
            errorMessage = "推荐失败: " + response.code();
        }
        Boolean bool2 = Boolean.FALSE;
        Intrinsics.checkNotNull(errorMessage);
        shareResultHandler.showResult(bool2, errorMessage, -1);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
