/*
 * Routes clicks from the floating window's controls by an action code fixed at construction. Code
 * 0 toggles play and pause on the shared MusicManager and refreshes the icon, 1 detaches the
 * floating view and stops the service, 2 skips to the next track, and any other code toggles
 * compact mode.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewManager;

import com.evvolia.app.FloatWindowService;
import com.evvolia.app.MusicManager;

public final class FloatWindowClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; only 0, 1 and 2 have their own case, so every other value
     * falls through to toggling compact mode.
     */
    public final int action;
    public final FloatWindowService service;

    public FloatWindowClickListener(FloatWindowService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        int action = this.action;
        FloatWindowService service = this.service;
        switch (action) {
            case 0: {
                MusicManager musicManager = MusicManager.Companion.getInstance();
                if (musicManager.isPlaying()) {
                    musicManager.pause();
                } else {
                    musicManager.play();
                }
                // The icon is refreshed after the player state changes, so it shows the new state.
                service.updatePlayPauseIcon();
                break;
            }
            case 1: {
                // Detaching works on the static instance rather than the captured service, and is
                // skipped if no instance is registered.
                FloatWindowService current = FloatWindowService.instance;
                if (current != null) {
                    try {
                        View floatView = current.floatView;
                        if (floatView != null && current.attached) {
                            ViewManager windowManager = current.windowManager;
                            if (windowManager != null) {
                                windowManager.removeView(floatView);
                            }
                        }
                    } catch (Exception e) {
                    }
                    // These fields are cleared even when removeView threw, so the instance never
                    // stays marked as attached after a close.
                    current.floatView = null;
                    current.attached = false;
                }
                try {
                    service.stopService(new Intent(service, FloatWindowService.class));
                } catch (Exception e) {
                }
                break;
            }
            case 2: {
                MusicManager.Companion.getInstance().playNext(service);
                break;
            }
            default: {
                service.toggleCompact();
                break;
            }
        }
    }
}
