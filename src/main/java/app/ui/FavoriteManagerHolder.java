/*
 * Returns FavoriteManager.instance when it is already set; otherwise it re-reads it under a lock
 * on this holder and falls back to FavoriteManager.getInstance().
 */
package app.ui;

import com.evvolia.app.FavoriteManager;

public final class FavoriteManagerHolder {
    public final FavoriteManager getFavoriteManager() {
        FavoriteManager manager = FavoriteManager.instance;
        if (manager != null) {
            return manager;
        }
        synchronized (this) {
            FavoriteManager inst = FavoriteManager.instance;
            if (inst == null) {
                inst = FavoriteManager.getInstance();
            }
            return inst;
        }
    }
}
