/*
 * Holds shared network objects. Each is created on first access by calling a provider function and
 * casting its result to the expected type.
 */
package com.evvolia.app.api

import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object ApiClient {
    // Passed through HostConfig.url where the Retrofit is built (RetrofitProvider). The trailing "/"
    // keeps that URL (host moved into the path) valid for Retrofit; AuthApi's paths start with "/",
    // so requests still go to the root of the host: /api/...
    const val BASE_URL = "https://app-backend.example/"

    /**
     * By lazy means each provider runs only once, on first read, with synchronized initialization
     * by default. A result of the wrong type throws ClassCastException at that first read.
     */
    val okHttpClient: OkHttpClient by lazy { ApiServiceProvider.okHttpClient.invoke() as OkHttpClient }
    val gson: Gson by lazy { ApiServiceProvider.gson.invoke() as Gson }
    val retrofit: Retrofit by lazy { RetrofitProvider.retrofit.invoke() as Retrofit }
    val authApi: AuthApi by lazy { ApiServiceProvider.authApi.invoke() as AuthApi }
}
