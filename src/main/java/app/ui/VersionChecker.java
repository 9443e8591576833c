/*
 * Checks for app updates off the main thread and turns the update JSON into a VersionInfo.
 * checkForUpdate moves to the IO dispatcher and runs the check with the listener and this checker.
 * The HTTP client is created only on the first read of client.
 */
package app.ui;

import android.content.Context;

import com.evvolia.app.util.Logger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionChecker {
    public final Lazy<OkHttpClient> client;
    public final Context context;

    public VersionChecker(Context context) {
        this.context = context;
        this.client = LazyKt.lazy(OkHttpClient::new);
    }

    /**
     * version, versionCode and releaseDate are required, and a missing or unconvertible one throws
     * JSONException. downloadUrl and changelog default to empty strings, and forceUpdate defaults
     * to true, so a reply without that key forces the update.
     */
    public static final VersionInfo parseVersionInfo(VersionChecker versionChecker, String json) {
        try {
            JSONObject androidInfo = new JSONObject(json).getJSONObject("android");
            String version = androidInfo.getString("version");
            int versionCode = androidInfo.getInt("versionCode");
            String releaseDate = androidInfo.getString("releaseDate");
            String downloadUrl = androidInfo.optString("downloadUrl", "");
            String changelog = androidInfo.optString("changelog", "");
            return new VersionInfo(version, versionCode, releaseDate, downloadUrl, changelog, androidInfo.optBoolean("forceUpdate", true));
        } catch (JSONException e) {
            // JSON errors propagate unchecked, as they would from Kotlin
            throw sneakyThrow(e);
        }
    }

    public final Object checkForUpdate(VersionCheckListener listener, Continuation<? super Unit> continuation) {
        Logger.INSTANCE.i("VersionChecker", "开始检查更新");
        Function2<CoroutineScope, Continuation<? super Unit>, Object> body = (scope, cont) -> BackgroundTaskCoroutineKt.runVersionCheck(listener, this, cont);
        Object result = BuildersKt.withContext(Dispatchers.getIO(), body, continuation);
        // Passes the suspension marker through when withContext suspends; otherwise the block's
        // result is replaced by Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
