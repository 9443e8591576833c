package com.evvolia.app.api;

import functions.ThunkAction;

import lambdas.Lambda;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a Retrofit instance whose HTTP client and Gson both come from ApiClient.
 */
public final class RetrofitProvider extends Lambda implements ThunkAction {
    public static final RetrofitProvider retrofit = new RetrofitProvider(0);

    public RetrofitProvider(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        // A new Retrofit is built on every call; the base URL is fixed here.
        return new Retrofit.Builder().baseUrl("https://app-backend.example").client(ApiClient.INSTANCE.getOkHttpClient()).addConverterFactory(GsonConverterFactory.create(ApiClient.INSTANCE.getGson())).build();
    }
}
