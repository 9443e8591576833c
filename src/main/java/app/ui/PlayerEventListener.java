/*
 * Forwards ExoPlayer events to MusicManager. Errors go straight to handlePlayerError, and the
 * first ready state allowed by readyHandled triggers handlePlayerReady. The ended state triggers
 * handlePlaybackEnded, while idle and buffering are only logged. Play and pause changes update the
 * manager's isPlaying flag and start or stop its progress monitoring. They also notify every
 * registered PlayerListener and refresh the notification.
 */
package app.ui;

import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.evvolia.app.MusicManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.BooleanRef;

public final class PlayerEventListener implements Player.Listener {

    /**
     * Shared flag: once the first READY sets it, later READY states, such as after rebuffering
     * from a seek, are ignored; nothing here clears it, so the creator decides when a ready is
     * handled again.
     */
    public final BooleanRef readyHandled;

    public final MusicManager musicManager;

    public final ExoPlayer player;

    public PlayerEventListener(BooleanRef readyHandled, MusicManager musicManager, ExoPlayer player) {
        this.readyHandled = readyHandled;
        this.musicManager = musicManager;
        this.player = player;
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        MusicManager musicManager = this.musicManager;
        ExoPlayer player = this.player;
        musicManager.handlePlayerError(player, error);
    }

    // Playback state: 1 idle, 2 buffering, 3 ready, 4 ended
    @Override
    public final void onPlaybackStateChanged(int state) {
        if (state != Player.STATE_IDLE) {
            if (state != Player.STATE_BUFFERING) {
                ExoPlayer player = this.player;
                MusicManager musicManager = this.musicManager;
                if (state != Player.STATE_READY) {
                    if (state != Player.STATE_ENDED) {
                        return;
                    }
                    musicManager.handlePlaybackEnded(player);
                    return;
                } else if (this.readyHandled.element) {
                    return;
                } else {
                    this.readyHandled.element = true;
                    musicManager.handlePlayerReady(player);
                    return;
                }
            }
            Log.d("MusicManager", "ExoPlayer缓冲中...");
            return;
        }
        Log.d("MusicManager", "ExoPlayer空闲状态");
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        MusicManager musicManager = this.musicManager;
        // isPlaying is written before listeners run, so they read the new state from the manager.
        musicManager.isPlaying = isPlaying;
        if (isPlaying) {
            musicManager.startProgressMonitoring();
            for (PlayerListener playerListener : musicManager.listeners) {
                // Every resume, not only the first start, reports onSongStarted with the current
                // song.
                playerListener.onSongStarted(musicManager.currentSong);
            }
            musicManager.updateNotification();
            return;
        }
        musicManager.stopProgressMonitoring();
        for (PlayerListener playerListener2 : musicManager.listeners) {
            playerListener2.onPaused();
        }
        musicManager.updateNotification();
    }
}
