package app.ui;

import android.util.Log;

import com.evvolia.app.MusicManager;

import app.music.j0_2;
import app.music.m0_2;

import m6.BooleanRef;
import m6.Intrinsics;

import n1.z_2;

/**
 * Forwards player errors, state changes and play/pause changes to MusicManager.
 */
public final class PlayerEventListener implements m0_2 {

    public final BooleanRef readyHandled;

    public final MusicManager musicManager;

    public final z_2 player;

    public PlayerEventListener(BooleanRef booleanRef, MusicManager musicManager, z_2 player) {
        this.readyHandled = booleanRef;
        this.musicManager = musicManager;
        this.player = player;
    }

    @Override
    public final void m(j0_2 error) {
        Intrinsics.f(error, "error");
        MusicManager musicManager = this.musicManager;
        z_2 player = this.player;
        musicManager.handlePlayerError(player, error);
    }

    // Playback state: 1 idle, 2 buffering, 3 ready, 4 ended
    @Override
    public final void n(int state) {
        if (state != 1) {
            if (state != 2) {
                z_2 player = this.player;
                MusicManager musicManager = this.musicManager;
                if (state != 3) {
                    if (state != 4) {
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
    public final void z(boolean isPlaying) {
        MusicManager musicManager = this.musicManager;
        // isPlaying is stored first so the listeners and the notification see the new state.
        musicManager.isPlaying = isPlaying;
        if (isPlaying) {
            // Progress monitoring starts before the listeners are told, and on pause it stops
            // before they are told.
            musicManager.startProgressMonitoring();
            for (PlayerListener playerListener : musicManager.listeners) {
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
