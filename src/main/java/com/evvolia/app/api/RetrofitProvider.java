package com.evvolia.app.api;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a Retrofit instance whose HTTP client and Gson both come from ApiClient.
 */
public final class RetrofitProvider extends Lambda implements Function0 {
    public static final RetrofitProvider retrofit = new RetrofitProvider(0);

    public RetrofitProvider(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        // A new Retrofit is built on every call; the back end's base URL goes through HostConfig here.
        // Callbacks run on the main thread, as Retrofit does on a device (elsewhere it would use OkHttp's threads).
        return new Retrofit.Builder().baseUrl(HostConfig.url(ApiClient.BASE_URL)).client(ApiClient.INSTANCE.getOkHttpClient()).addConverterFactory(GsonConverterFactory.create(ApiClient.INSTANCE.getGson()))
            .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post).build();
    }
}
