/*
 * Acts as a no-argument Kotlin function whose invoke() builds one of three API-layer objects,
 * chosen by a kind code; the three shared instances differ only in that code. Nothing is cached
 * here, so each call builds its result again.
 */
package com.evvolia.app.api;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;

/* Supplies the auth API (kind 0), a lenient Gson (kind 1) or the HTTP client (any other kind). */
public final class ApiServiceProvider extends Lambda implements Function0 {
    public static final ApiServiceProvider authApi = new ApiServiceProvider(0, 0);
    public static final ApiServiceProvider gson = new ApiServiceProvider(0, 1);
    public static final ApiServiceProvider okHttpClient = new ApiServiceProvider(0, 2);
    /**
     * Set once at construction; any value other than 0 or 1 reaches the default branch.
     */
    public final int kind;

    public ApiServiceProvider(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ApiClient.INSTANCE.getRetrofit().create(AuthApi.class);
            case 1:
                return new GsonBuilder().setLenient().create();
            default: {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                // Connect, read and write timeouts are each set to 60 seconds.
                builder.connectTimeout(60L, timeUnit);
                builder.readTimeout(60L, timeUnit);
                builder.writeTimeout(60L, timeUnit);
                // This interceptor is the only one the builder adds.
                builder.addInterceptor(new ResponseInterceptor(0));
                return builder.build();
            }
        }
    }
}
