/*
 * A Runnable that reposts itself on musicManager.progressHandler. Each run reads the ExoPlayer's
 * position and duration, clamps them, sends them to every entry in musicManager.listeners, and
 * then schedules itself again 100 ms later. The loop runs only while isProgressMonitoring is set,
 * so starting it needs the flag set and one post, and stopping it needs only the flag cleared.
 */
package app.ui;

import com.evvolia.app.MusicManager;

import java.util.Iterator;

/**
 * Pushes playback progress to listeners every 100 ms for as long as isProgressMonitoring stays
 * set.
 */
public final class PlaybackProgressUpdater implements Runnable {
    /**
     * Public and final. It is the shared state this loop reads on every tick: the flag, the
     * player, the listener collection and the handler.
     */
    public final MusicManager musicManager;

    public PlaybackProgressUpdater(MusicManager musicManager) {
        this.musicManager = musicManager;
    }

    @Override
    public final void run() {
        // The flag is checked before the player is touched. Clearing it therefore ends the loop
        // without a final progress callback.
        if (musicManager.isProgressMonitoring) {
            androidx.media3.exoplayer.ExoPlayer exoPlayer = musicManager.exoPlayer;
            if (exoPlayer != null) {
                // Milliseconds are narrowed to int, so values above Integer.MAX_VALUE would wrap.
                int position = (int) exoPlayer.getCurrentPosition();
                int duration = (int) exoPlayer.getDuration();
                // A non-positive duration means no progress is sent, but polling continues.
                if (duration > 0) {
                    // Clamped so listeners never get a position past the end, e.g. 181050 against
                    // 181000 is sent as 181000.
                    int clampedPosition = Math.min(position, duration);
                    // The raw Iterator is cast per element. Every entry in listeners must be a
                    // PlayerListener; otherwise the run throws, the repost below is never reached,
                    // and polling stops.
                    Iterator it = musicManager.listeners.iterator();
                    while (it.hasNext()) {
                        ((PlayerListener) it.next()).onProgressChanged(clampedPosition, duration);
                    }
                }
            }
            // Reposting is the only thing that keeps the loop alive. Clearing the flag stops it at
            // the next run, even when there is no player.
            musicManager.progressHandler.postDelayed(this, 100L);
        }
    }
}
