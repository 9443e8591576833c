package app.ui;

import android.content.Context;

import com.evvolia.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionChecker {
    public final a6.j_2 client;
    public final Context context;

    public VersionChecker(Context context) {
        this.context = context;
        this.client = t3.a_2.B(SharedLambdas.CLIENT_INITIALIZER);
    }

    /**
     * Requires an "android" object with version, versionCode and releaseDate. If any is missing or
     * mistyped, a JSONException escapes unchecked.
     */
    public static final VersionInfo parseVersionInfo(VersionChecker versionChecker, String str) {
        try {
            JSONObject androidInfo = new JSONObject(str).getJSONObject("android");
            String version = androidInfo.getString("version");
            int versionCode = androidInfo.getInt("versionCode");
            String releaseDate = androidInfo.getString("releaseDate");
            // downloadUrl and changelog default to "" when absent.
            String downloadUrl = androidInfo.optString("downloadUrl", "");
            String changelog = androidInfo.optString("changelog", "");
            // forceUpdate defaults to true, so a payload without the flag is treated as mandatory.
            return new VersionInfo(version, versionCode, releaseDate, downloadUrl, changelog, androidInfo.optBoolean("forceUpdate", true));
        } catch (JSONException e) {
            // JSON errors propagate unchecked, as they would from Kotlin
            throw sneakyThrow(e);
        }
    }

    public final Object checkForUpdate(VersionCheckCallback2 versionCheckCallback2, f6.c_2 continuation) {
        Logger.INSTANCE.i("VersionChecker", "开始检查更新");
        Object result = w6.v_2.t(w6.d0_2.b, new BackgroundTaskCoroutine(this, versionCheckCallback2, null, 7), continuation);
        // Passes COROUTINE_SUSPENDED through so the caller suspends; any other result is reported
        // as Unit.
        return result == e6.a_2.COROUTINE_SUSPENDED ? result : a6.m_2.a;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
