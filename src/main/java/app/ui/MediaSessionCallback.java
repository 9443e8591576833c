/*
 * Forwards media-session transport controls to the notification service's handlers for play,
 * pause, next, previous and stop, while seeking goes directly to the shared MusicManager.
 */
package app.ui;

import com.evvolia.app.MediaNotificationService;
import com.evvolia.app.MusicManager;

public final class MediaSessionCallback extends android.support.v4.media.session.MediaSessionCompat.Callback {
    public final MediaNotificationService service;

    public MediaSessionCallback(MediaNotificationService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onPause() {
        this.service.handlePause();
    }

    @Override
    public final void onPlay() {
        this.service.handlePlay();
    }

    @Override
    public final void onSeekTo(long pos) {
        MusicManager.Companion companion = MusicManager.Companion;
        // pos is in milliseconds and is narrowed to int for seekTo; values up to Integer.MAX_VALUE
        // pass through unchanged.
        companion.getInstance().seekTo((int) pos);
    }

    @Override
    public final void onSkipToNext() {
        this.service.handleNext();
    }

    @Override
    public final void onSkipToPrevious() {
        this.service.handlePrevious();
    }

    @Override
    public final void onStop() {
        this.service.handleStop();
    }
}
