/*
 * Logs each completed exchange under the ApiClient tag and hands back the same response object, so
 * the body is neither read nor buffered here.
 */
package com.evvolia.app.api;

import com.evvolia.app.util.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The back-end client's interceptor (ApiServiceProvider): every response passes through unchanged,
 * and its method, URL and status are logged.
 */
public final class ResponseInterceptor implements Interceptor {
    public final int kind;

    public ResponseInterceptor(int kind) {
        this.kind = kind;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // If proceed throws, the IOException propagates and no log line is written.
        Response response = chain.proceed(request);
        Logger.INSTANCE.d("ApiClient", request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
