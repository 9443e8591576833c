package app.ui;

import com.evvolia.app.MediaNotificationService;
import com.evvolia.app.MusicManager;

/**
 * Routes media-session transport commands to the notification service; seeking goes straight to
 * the shared MusicManager.
 */
public final class MediaSessionCallback extends android.support.v4.media.session.k_2 {
    public final MediaNotificationService service;

    public MediaSessionCallback(MediaNotificationService service) {
        super();
        this.service = service;
    }

    @Override
    public final void b() {
        this.service.handlePause();
    }

    @Override
    public final void c() {
        this.service.handlePlay();
    }

    @Override
    public final void d(long pos) {
        MusicManagerHolder companion = MusicManager.Companion;
        // The long position is narrowed to int, so values beyond Integer.MAX_VALUE wrap.
        companion.getInstance().seekTo((int) pos);
    }

    @Override
    public final void e() {
        this.service.handleNext();
    }

    @Override
    public final void f() {
        this.service.handlePrevious();
    }

    @Override
    public final void g() {
        this.service.handleStop();
    }
}
