/*
 * Probes the candidate URLs one after another with blocking HEAD requests and keeps the fastest
 * successful one. Each call is timed by wall clock, failed ones included.
 */
package com.evvolia.app

import okhttp3.OkHttpClient
import okhttp3.Request

/** 候选下载地址测速：HEAD 响应最快且成功的地址胜出，全部失败时取第一个 */
object SpeedTester {
    class Result(val bestUrl: String, val costMs: Long)

    fun testFastestUrl(urls: List<String>, client: OkHttpClient): Result {
        /**
         * If every probe fails, costMs stays Long.MAX_VALUE and the first URL is returned.
         */
        var best = Result(urls.firstOrNull() ?: "", Long.MAX_VALUE)
        for (url in urls) {
            val start = System.currentTimeMillis()
            val ok = try {
                client.newCall(Request.Builder().url(url).head().build()).execute().use { it.isSuccessful }
            } catch (e: Exception) {
                false
            }
            val cost = System.currentTimeMillis() - start
            if (ok && cost < best.costMs) best = Result(url, cost)
        }
        return best
    }
}
