/*
 * Runs one of two unrelated actions picked by variant: it refreshes the media notification and
 * media session for a song with newly loaded album art, or it passes version information to a
 * listener. The constructor arguments are typed Any and are cast inside each branch, so the caller
 * must pair variant with matching objects. isPlaying becomes the third argument of
 * onVersionChecked in the second branch.
 */
package app.ui

import com.evvolia.app.MediaNotificationService
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger

class AlbumArtUpdater(
    private val variant: Int,
    private val target: Any,
    private val helper: Any,
    private val isPlaying: Boolean,
    private val label: Int
) {
    /**
     * Variant 0 treats target and helper as Song and MediaNotificationService. Any other value
     * casts them to VersionCheckListener and VersionInfo, so mismatched types throw
     * ClassCastException.
     */
    suspend fun run() = when (variant) {
        0 -> updateNotification()
        else -> emitCallback()
    }

    private suspend fun updateNotification() {
        val song = target as Song
        val service = helper as MediaNotificationService
        val albumArt = if (song.cover.isNotEmpty()) {
            try {
                service.loadAlbumArt(song.cover)
            } catch (e: Exception) {
                Logger.e("MediaNotificationService", "加载专辑封面失败", e)
                null
            }
        } else null

        // This is set before the notification is built, so a failed or skipped cover load leaves
        // null here rather than the previous song's art.
        service.currentAlbumArt = albumArt
        try {
            service.notificationManager?.notify(
                1,
                service.buildNotification(song, isPlaying)
            )
            service.updateMediaSession(song, isPlaying)
        } catch (e: Exception) {
            Logger.e("MediaNotificationService", "更新封面通知失败", e)
        }
    }

    private fun emitCallback() {
        val checker = target as VersionCheckListener
        val info = helper as VersionInfo
        checker.onVersionChecked(info, isPlaying, label, info.forceUpdate)
    }
}
