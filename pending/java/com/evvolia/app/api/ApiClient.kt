package com.evvolia.app.api

import com.google.gson.Gson
import e7.a0_2
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    const val BASE_URL = "https://app-backend.example"

    internal val okHttpClient: a0_2 by lazy { a0_2() }
    internal val gson: Gson by lazy { Gson() }
    internal val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }
    val authApi: AuthApi by lazy { retrofit.create(AuthApi::class.java) }
}
