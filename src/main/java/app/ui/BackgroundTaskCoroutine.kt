package app.ui

import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import com.evvolia.app.CacheManagerFragment
import com.evvolia.app.DownloadManager
import com.evvolia.app.FavoritesFragment
import com.evvolia.app.SearchFragment
import com.evvolia.app.api.HostConfig
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Periodic update check for AppUpdateManager.
 * Loops while the scope is active: reads "last_check_time" from SharedPreferences; if 6h or more have passed,
 * calls checkForUpdates(true); else waits out the rest of the 6h, then calls checkForUpdates again if still active.
 */
suspend fun runPeriodicVersionCheck(manager: AppUpdateManager, scope: CoroutineScope) {
    while (scope.isActive) {
        val prefs = manager.appContext.getSharedPreferences("evvolia_app_update", Context.MODE_PRIVATE)
        val lastCheck = prefs.getLong("last_check_time", 0L)
        // This value is in milliseconds. If no check time is stored it reads as 0, so the first
        // pass checks at once.
        val millisSince = System.currentTimeMillis() - lastCheck

        // 6 * 60 * 60 * 1000 = 21,600,000 ms, which is 6 hours.
        if (millisSince >= 6 * 60 * 60 * 1000L) {
            Logger.i("AppUpdateManager", "执行定时版本检查...")
            manager.checkForUpdates(true)
            // A failed check leaves last_check_time as it was; wait a period before the next try.
            if (prefs.getLong("last_check_time", 0L) == lastCheck) delay(6 * 60 * 60 * 1000L)
        } else {
            // If 5 hours have passed, 3,600,000 ms remain, which logs as 60 minutes.
            val minutesLeft = (6 * 60 * 60 * 1000L - millisSince) / (60 * 1000L)
            Logger.d("AppUpdateManager", "距离下次检查还有 ${minutesLeft} 分钟")
            delay(6 * 60 * 60 * 1000L - millisSince)
            if (scope.isActive) {
                Logger.i("AppUpdateManager", "执行定时版本检查...")
                manager.checkForUpdates(true)
            }
        }
    }
}

/** Deletes the given songs, then reports the number deleted on the main thread. */
suspend fun deleteAllDownloads(fragment: CacheManagerFragment, songs: List<Song>) {
    var successCount = 0
    for (song in songs) {
        // Only deletions that return true are counted, so the toast can show fewer than
        // songs.size.
        val deleted = fragment.downloadManager.deleteDownloadedSong(song)
        if (deleted) successCount++
    }
    // The toast and refreshList need the main thread. requireActivity() throws if the
    // fragment is detached.
    withContext(Dispatchers.Main) {
        Toast.makeText(
            fragment.requireActivity(),
            "Cache cleared (${successCount} songs)",
            Toast.LENGTH_SHORT
        ).show()
        fragment.refreshList()
    }
}

/** Downloads the song unless it is already downloaded, showing a toast for start and result. */
private suspend fun downloadFavoriteSong(fragment: FavoritesFragment, song: Song) {
    val dm = DownloadManager.instance()
    val isDownloaded = dm.isSongDownloaded(song)

    // Already-downloaded songs return before the start toast.
    if (isDownloaded) {
        Toast.makeText(
            fragment.requireActivity(),
            "歌曲已下载",
            Toast.LENGTH_SHORT
        ).show()
        return
    }

    Toast.makeText(
        fragment.requireActivity(),
        "开始下载: ${song.name}",
        Toast.LENGTH_SHORT
    ).show()

    val success = withContext(Dispatchers.IO) { DownloadSongCoroutine(song, song.url, dm) {}.invoke() }
    if (success) {
        Toast.makeText(
            fragment.requireActivity(),
            "下载成功: ${song.name}",
            Toast.LENGTH_SHORT
        ).show()
        // The list is refreshed only after a successful download.
        fragment.songAdapter.notifyDataSetChanged()
    } else {
        Toast.makeText(
            fragment.requireActivity(),
            "下载失败: ${song.name}",
            Toast.LENGTH_SHORT
        ).show()
    }
}

/** Fetches the songs of every playlist, waiting 1s after each one. */
internal suspend fun refreshAllPlaylistSongs(manager: PlaylistManager) {
    // The list is copied under the manager's lock, so changes made during the 1s delays do not
    // affect this loop.
    val playlists = synchronized(manager) {
        manager.getPlaylists().toList()
    }

    for (playlist in playlists) {
        val playlistId = playlist.id
        val listener = PlaylistRefreshListener(manager)
        manager.fetchPlaylistSongs(playlistId, listener)
        // This spaces out the fetches by 1s each. Every playlist gets its own listener.
        delay(1000)
    }
}

/** Runs the version check for the search fragment. */
suspend fun reportSearchVersion(fragment: SearchFragment, handler: SearchFragmentHandler) {
    fragment.searchContext!!.checkForUpdate(MultiTypeHolder(fragment, handler, 1))
}

/** Searches for the query, passing results to the fragment's callback. */
suspend fun searchWithCallback(fragment: SearchFragment, query: String) {
    fragment.searchApi.search(query, SearchCallback(fragment))
}

/**
 * Body of VersionChecker.checkForUpdate: fetches version.json and reports the result,
 * or the error message, on the main thread.
 */
suspend fun runVersionCheck(
    callback: VersionCheckListener,
    checker: VersionChecker
) {
    val context = checker.context

    try {
        val request = Request.Builder()
            .url(HostConfig.url("https://evvolia-android.pages.dev/version.json"))
            .build()

        // execute() blocks the calling thread until the response arrives.
        val response = checker.client.value.newCall(request).execute()

        if (response.isSuccessful) {
            val jsonString = response.body?.string()
            if (jsonString != null) {
                val versionInfo = VersionChecker.parseVersionInfo(checker, jsonString)

                // If the package lookup fails this stays 0, so any positive remote code counts as
                // an update. toInt() truncates codes beyond the Int range.
                var currentVersionCode = 0
                try {
                    currentVersionCode = context.packageManager
                        .getPackageInfo(context.packageName, 0).longVersionCode.toInt()
                } catch (e: PackageManager.NameNotFoundException) {
                    // Ignore error
                }
                val currentVersionName = try {
                    context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
                } catch (e: PackageManager.NameNotFoundException) {
                    "1.0"
                }

                val newVersionCode = versionInfo.versionCode
                val updateAvailable = newVersionCode > currentVersionCode
                // With remote 12 and current 10 the gap is 2. With no update the gap is always 0.
                val versionDiff = if (updateAvailable) newVersionCode - currentVersionCode else 0

                Logger.i("VersionChecker", "当前版本: $currentVersionName ($currentVersionCode), 最新版本: ${versionInfo.version} ($newVersionCode), 需要更新: $updateAvailable, 版本差距: $versionDiff")

                withContext(Dispatchers.Main) {
                    callback.onVersionChecked(versionInfo, updateAvailable, versionDiff, versionInfo.forceUpdate)
                }
            } else {
                // This is thrown into the catch below, so an empty body reaches onError
                // like any other failure.
                throw Exception("响应为空")
            }
        } else {
            // A non-2xx status, such as "HTTP 404", is reported through the same error path.
            response.close()
            throw Exception("HTTP ${response.code}")
        }
    } catch (e: Exception) {
        Logger.e("VersionChecker", "检查更新失败", e)
        withContext(Dispatchers.Main) {
            // This message is used when the exception carries no message.
            callback.onError(e.message ?: "未知错误")
        }
    }
}
