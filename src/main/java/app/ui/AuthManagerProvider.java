package app.ui;

import com.evvolia.app.AuthManager;

public final class AuthManagerProvider {
    /**
     * The shared AuthManager; the double-checked creation lives in AuthManager.getInstance.
     */
    public final AuthManager getInstance() {
        return AuthManager.getInstance();
    }
}
