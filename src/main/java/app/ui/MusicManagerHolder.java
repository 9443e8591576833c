/*
 * Lazily fetches MusicManager's singleton and caches it in MusicManager.instance, using
 * double-checked locking on this holder so that Companion.getInstance() is called under the lock.
 */
package app.ui;

import com.evvolia.app.MusicManager;

public final class MusicManagerHolder {

    public final MusicManager getInstance() {
        MusicManager instance = MusicManager.instance;
        if (instance == null) {
            synchronized (this) {
                instance = MusicManager.instance;
                if (instance == null) {
                    instance = MusicManager.Companion.getInstance();
                    MusicManager.instance = instance;
                }
            }
        }
        return instance;
    }
}
