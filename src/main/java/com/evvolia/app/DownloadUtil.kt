/*
 * Provides the two facts a multi-part download needs before it starts: where the file is saved and
 * how large it is.
 */
package com.evvolia.app

import android.content.Context
import android.os.Environment
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/** 多线程下载的文件位置与大小探测 */
object DownloadUtil {
    /** 下载文件保存在应用的 Download 目录 */
    fun getDownloadFile(context: Context, fileName: String): File =
        File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)

    /** HEAD 请求读取 Content-Length；失败或未知时返回 -1 */
    fun getFileSize(url: String, client: OkHttpClient): Long = try {
        // use closes the response on every path. A missing or non-numeric Content-Length, a
        // non-2xx status and any thrown error all become -1, so a 404 gives the same result as a
        // timeout.
        client.newCall(Request.Builder().url(url).head().build()).execute().use { response ->
            if (response.isSuccessful) response.header("Content-Length")?.toLongOrNull() ?: -1L else -1L
        }
    } catch (e: Exception) {
        -1L
    }
}
