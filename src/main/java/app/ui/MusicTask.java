/*
 * Wraps one MusicManager action as a Runnable. Mode 0 updates progress, 1 checks playback state,
 * and any other value calls refreshCurrentSongUrlIfOffline. mode is fixed at construction, so a
 * given instance always runs the same action.
 */
package app.ui;

import com.evvolia.app.MusicManager;

public final class MusicTask implements Runnable {
    // selects which MusicManager task this runnable performs
    public final int mode;
    public final MusicManager manager;

    public MusicTask(MusicManager musicManager, int mode) {
        this.mode = mode;
        this.manager = musicManager;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                this.manager.updateProgress();
                return;
            case 1:
                this.manager.checkPlaybackState();
                return;
            default:
                {
                    MusicManager musicManager = this.manager;
                    musicManager.refreshCurrentSongUrlIfOffline();
                    return;
                }
        }
    }
}
