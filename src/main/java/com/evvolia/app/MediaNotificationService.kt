/*
 * Keeps an Android playback notification and a MediaSessionCompat in step with the player reached
 * through MusicManager.getInstance(). updateNotification is the entry point: it stores the song
 * and play flag, shows the notification in the foreground, pushes metadata and playback state to
 * the session, starts a coroutine that loads the cover, and starts or stops a one-second position
 * loop. Notification buttons come back as intents to onStartCommand, which routes them to the
 * handle methods that call MusicManager. currentSong, currentAlbumArt and isPlaying are shared by
 * the builder, the cover coroutine and the position loop. onCreate must run before
 * updateNotification so that the channel and session exist.
 */
package com.evvolia.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.media.app.NotificationCompat.MediaStyle
import app.ui.MediaSessionCallback
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.evvolia.app.model.Song
import com.evvolia.app.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MediaNotificationService : Service() {
    /**
     * The song from the last updateNotification call; the cover coroutine checks against it to
     * decide whether a finished load still applies.
     */
    var currentSong: Song? = null
    /**
     * Shown as the large icon and put into session metadata; set to null when the song id changes
     * and in onDestroy.
     */
    var currentAlbumArt: Bitmap? = null
    /**
     * Read by the position loop and the cover coroutine, so they use the latest flag rather than
     * the one they started with.
     */
    var isPlaying: Boolean = false
    var notificationManager: NotificationManager? = null

    /**
     * A SupervisorJob keeps one failed child from cancelling the others; onDestroy cancels the
     * whole scope.
     */
    private val serviceScope =
        CoroutineScope(
            Dispatchers.Main + SupervisorJob()
        )


    /**
     * Holds the single position loop; startProgressUpdate cancels the old one before launching, so
     * at most one runs through this field.
     */
    private var progressJob: Job? = null

    private var mediaSession: MediaSessionCompat? = null

        companion object {
            private const val CHANNEL_ID = "evvolia_playback_channel"
            private const val NOTIFICATION_ID = 1

            private const val ACTION_PLAY = "com.evvolia.app.ACTION_PLAY"
            private const val ACTION_PAUSE = "com.evvolia.app.ACTION_PAUSE"
            private const val ACTION_NEXT = "com.evvolia.app.ACTION_NEXT"
            private const val ACTION_PREVIOUS = "com.evvolia.app.ACTION_PREVIOUS"
            private const val ACTION_STOP = "com.evvolia.app.ACTION_STOP"

            @Volatile
            var instance: MediaNotificationService? = null
                private set
        }

    /**
     * Only started, never bound: binding returns no interface.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        createNotificationChannel()
        createMediaSession()
    }

    /**
     * A null or unknown action does nothing. START_STICKY lets the system recreate the service
     * after killing it, and a restart may deliver a null intent, which falls through the when.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_PLAY -> handlePlay()
            ACTION_PAUSE -> handlePause()
            ACTION_NEXT -> handleNext()
            ACTION_PREVIOUS -> handlePrevious()
            ACTION_STOP -> handleStop()
        }
        return START_STICKY
    }

    /**
     * Channels exist only from API 26; on older versions the notification is built without one.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance: the playback notification posts without sound.
            val channel =
                NotificationChannel(CHANNEL_ID, "音乐播放", NotificationManager.IMPORTANCE_LOW)
            channel.description = "音乐播放控制"
            channel.setShowBadge(false)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    private fun createMediaSession() {
        mediaSession =
            MediaSessionCompat(
                this,
                "MediaNotificationService"
            ).apply {
                // Play, pause, next, previous and stop go to this service's handlers; seek goes to
                // MusicManager.
                setCallback(
                    MediaSessionCallback(this@MediaNotificationService)
                )
                // An active session is the one that receives media button and controller commands.
                isActive = true

            }

    }

    /**
     * Example: going from song A to song B clears A's cover, so B shows no art until its own load
     * finishes; calling again with A keeps the art. A null song ends the position loop and stops
     * the service.
     */
    fun updateNotification(song: Song?, playing: Boolean) {
        // Another song's cover is dropped, so a song whose cover is missing or fails to load
        // shows none rather than the last one.
        if (song?.id != currentSong?.id) currentAlbumArt = null
        currentSong = song
        isPlaying = playing

        if (song == null) {
            stopProgressUpdate()
            stopSelf()
            return
        }

        // startForeground runs on every update, not only the first; with the same id it replaces
        // the shown notification. Any exception, from it or from the session update, is logged and
        // the method goes on.
        try {
            startForeground(NOTIFICATION_ID, buildNotification(song, playing))
            updateMediaSession(song, playing)
        } catch (e: Exception) {
            Logger.e("MediaNotificationService", "startForeground 失败", e)
        }

        // Load the cover in the background and refresh the notification once it is available
        serviceScope.launch {
            // An empty cover string skips the load; a failed load yields null, so nothing is
            // changed.
            val albumArt = song.cover.takeIf { it.isNotEmpty() }?.let { loadAlbumArt(it) }
            // The load can finish after a newer updateNotification call, so the art is applied
            // only while this song is still current, with the latest play flag. Otherwise an older
            // cover could replace the newer one.
            if (albumArt != null && currentSong == song) {
                currentAlbumArt = albumArt
                notificationManager?.notify(NOTIFICATION_ID, buildNotification(song, isPlaying))
                updateMediaSession(song, isPlaying)
            }
        }


        // The loop runs only while playing; a paused session keeps the last pushed position.
        if (playing) {
            startProgressUpdate()
        } else {
            stopProgressUpdate()
        }
    }

    /**
     * Builds a new ImageLoader for each call and asks for a 256 by 256 image. allowHardware(false)
     * makes Coil decode into an ordinary memory bitmap, not a GPU-only one, so toBitmap and the
     * notification can use it. Any exception is logged and turned into null.
     */
    suspend fun loadAlbumArt(url: String): Bitmap? {
        return try {
            val imageLoader = ImageLoader.Builder(this).build()
            val request = ImageRequest.Builder(this)
                .data(url)
                .size(256, 256)
                .allowHardware(false)
                .build()

            // execute suspends until Coil returns a success or an error result; only a success
            // gives a bitmap.
            val result = coroutineScope { imageLoader.execute(request) }
            if (result is SuccessResult) {
                result.drawable.toBitmap()
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.e("MediaNotificationService", "加载专辑封面失败: ${e.message}")
            null
        }
    }

    /**
     * Each button's PendingIntent targets this service with its own action and request code, so
     * taps arrive in onStartCommand. Play and pause share code 1 because only one of them is built
     * at a time. FLAG_UPDATE_CURRENT refreshes an existing PendingIntent's extras.
     */
    fun buildNotification(
        song: Song,
        playing: Boolean
    ): Notification {
        // SINGLE_TOP reuses the activity when it is already on top instead of stacking a new one.
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The button offers the opposite of the current state: pause while playing, play while
        // paused.
        val playPauseAction = if (playing) {
            NotificationCompat.Action.Builder(
                IconCompat.createWithResource(
                    this@MediaNotificationService, android.R.drawable.ic_media_pause
                ),
                "暂停",
                PendingIntent.getService(
                    this@MediaNotificationService, 1,
                    Intent(this@MediaNotificationService, MediaNotificationService::class.java).setAction(
                        ACTION_PAUSE
                    ),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            ).build()
        } else {
            NotificationCompat.Action.Builder(
                IconCompat.createWithResource(
                    this@MediaNotificationService, android.R.drawable.ic_media_play
                ),
                "播放",
                PendingIntent.getService(
                    this@MediaNotificationService, 1,
                    Intent(this@MediaNotificationService, MediaNotificationService::class.java).setAction(
                        ACTION_PLAY
                    ),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            ).build()
        }

        val prevAction = NotificationCompat.Action.Builder(
            IconCompat.createWithResource(
                this@MediaNotificationService, android.R.drawable.ic_media_previous
            ),
            "上一首",
            PendingIntent.getService(
                this@MediaNotificationService, 2,
                Intent(this@MediaNotificationService, MediaNotificationService::class.java).setAction(
                    ACTION_PREVIOUS
                ),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        ).build()

        val nextAction = NotificationCompat.Action.Builder(
            IconCompat.createWithResource(
                this@MediaNotificationService, android.R.drawable.ic_media_next
            ),
            "下一首",
            PendingIntent.getService(
                this@MediaNotificationService, 3,
                Intent(this@MediaNotificationService, MediaNotificationService::class.java).setAction(
                    ACTION_NEXT
                ),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        ).build()


        val stopAction = NotificationCompat.Action.Builder(
            IconCompat.createWithResource(
                this@MediaNotificationService, android.R.drawable.ic_menu_close_clear_cancel
            ),
            "停止",
            PendingIntent.getService(
                this, 4,
                Intent(this, MediaNotificationService::class.java).setAction(ACTION_STOP),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        ).build()

        // setOngoing(playing) keeps the notification from being swiped away only while playing.
        // The compact view indices follow the addAction order, 0 previous, 1 play or pause, 2
        // next, so stop shows only in the expanded view.
        val builder = NotificationCompat.Builder(
            this, CHANNEL_ID
        )
            .setContentTitle(song.name)
            .setContentText(song.artist)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setOngoing(playing)
            .setAutoCancel(!playing)
            .addAction(prevAction)
            .addAction(playPauseAction)
            .addAction(nextAction)
            .addAction(stopAction)
            .setStyle(
                MediaStyle()
                    .setMediaSession(
                        mediaSession?.sessionToken
                    )
                    .setShowActionsInCompactView(0, 1, 2)
            )

        // Without art no large icon is set, so a rebuilt notification drops the earlier cover.
        if (currentAlbumArt != null) {
            builder.setLargeIcon(currentAlbumArt)
        }

        return builder.build()
    }

    /**
     * The keys are the literal strings behind the MediaMetadataCompat constants. Example for
     * duration: if the player reports 0 before it is ready, a song of 215 seconds gives 215 × 1000
     * = 215000 ms.
     */
    private fun createMediaMetadata(song: Song) = MediaMetadataCompat.Builder()
        .apply {
            putString(
                "android.media.metadata.TITLE",
                song.name
            )
            putString(
                "android.media.metadata.ARTIST",
                song.artist
            )
            putString(
                "android.media.metadata.ALBUM",
                song.album
            )

            // The player's duration is in ms; Song.duration is in seconds.
            putLong(
                "android.media.metadata.DURATION",
                MusicManager.getInstance().duration.toLong().takeIf { it > 0 } ?: (song.duration * 1000L)
            )

            // The bitmap goes into metadata only after a load has succeeded for this song.
            currentAlbumArt?.let { bitmap ->
                putBitmap(
                    "android.media.metadata.ALBUM_ART",
                    bitmap
                )
            }
        }
        .build()

    /**
     * Replaces both metadata and playback state; the position is the player's current position, in
     * the same milliseconds as the duration, at speed 1.0.
     */
    fun updateMediaSession(
        song: Song,
        playing: Boolean
    ) {
        val metadata = createMediaMetadata(
            song
        )
        mediaSession?.setMetadata(
            metadata
        )

        // The allowed actions match those in updatePlaybackPosition, so a tick never changes which
        // controls the session offers.
        val state = if (playing) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
        val position = MusicManager.getInstance().currentPosition.toLong()
        val playbackState = PlaybackStateCompat.Builder()
            .setState(
                state,
                position,
                1.0f
            )
            .setActions(
                PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_STOP or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_SEEK_TO
            )
            .build()
        mediaSession?.setPlaybackState(playbackState)
    }


    fun handlePlay() {
        MusicManager.getInstance().play()
    }

    fun handlePause() {
        MusicManager.getInstance().pause()
    }

    fun handleNext() {
        MusicManager.getInstance().playNext(this)
    }

    fun handlePrevious() {
        MusicManager.getInstance().playPrevious(this)
    }

    /**
     * The player stops first; stopSelf then leads to onDestroy, which releases the session.
     */
    fun handleStop() {
        MusicManager.getInstance().stop()
        stopSelf()
    }

    /**
     * Cancelling first keeps repeated updateNotification calls with playing true from stacking
     * loops. Each tick pushes the position and then waits a second; cancellation ends the loop at
     * the delay.
     */
    private fun startProgressUpdate() {
        stopProgressUpdate()
        progressJob = serviceScope.launch {
            while (isActive) {
                updatePlaybackPosition()
                delay(1000L)
            }
        }
    }

    private fun stopProgressUpdate() {
        progressJob?.let { it.cancel() }
        progressJob = null
    }

    /**
     * Only the playback state is rebuilt; metadata and the notification stay as they are.
     */
    fun updatePlaybackPosition() {
        val position = MusicManager.getInstance().currentPosition.toLong()
        val state = if (isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
        mediaSession?.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setState(
                    state,
                    position,
                    1.0f
                )
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY or
                            PlaybackStateCompat.ACTION_PAUSE or
                            PlaybackStateCompat.ACTION_STOP or
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                            PlaybackStateCompat.ACTION_SEEK_TO
                )
                .build()
        )
    }

    /**
     * Order matters: the loop and the scope stop before the session is released, so no coroutine
     * posts to a released session, and the instance is cleared last.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopProgressUpdate()
        // A cover load still running would post to the notification and session after this.
        serviceScope.cancel()
        mediaSession?.apply {
            isActive = false
            release()
        }
        mediaSession = null
        currentAlbumArt = null
        instance = null
    }
}
