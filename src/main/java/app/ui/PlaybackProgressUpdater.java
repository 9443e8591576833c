package app.ui;

import com.evvolia.app.MusicManager;

import java.util.Iterator;

/**
 * Pushes playback progress to listeners every 100 ms for as long as isProgressMonitoring stays
 * set.
 */
public final class PlaybackProgressUpdater implements Runnable {
    public final MusicManager this$0;

    public PlaybackProgressUpdater(MusicManager musicManager) {
        this.this$0 = musicManager;
    }

    @Override
    public final void run() {
        MusicManager musicManager = this.this$0;
        if (musicManager.isProgressMonitoring) {
            androidx.media3.exoplayer.ExoPlayer exoPlayer = musicManager.exoPlayer;
            if (exoPlayer != null) {
                androidx.media3.exoplayer.ExoPlayer player = exoPlayer;
                // Milliseconds are narrowed to int, so values above Integer.MAX_VALUE would wrap.
                int iCurrentPosition = (int) player.getCurrentPosition();
                int iDuration = (int) player.getDuration();
                // A non-positive duration means no progress is sent, but polling continues.
                if (iDuration > 0) {
                    // Clamped so listeners never get a position past the end, e.g. 181050 against
                    // 181000 is sent as 181000.
                    int iMin = Math.min(iCurrentPosition, iDuration);
                    Iterator it = musicManager.listeners.iterator();
                    while (it.hasNext()) {
                        ((PlayerListener) it.next()).onProgressChanged(iMin, iDuration);
                    }
                }
            }
            // Reposting is the only thing that keeps the loop alive. Clearing the flag stops it at
            // the next run, even when there is no player.
            musicManager.progressHandler.postDelayed(this, 100L);
        }
    }
}
