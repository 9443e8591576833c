package app.ui;

import com.evvolia.app.AuthManager;

public final class AuthManagerProvider {
    /**
     * The second read under the lock stops two threads that both saw null from each creating an
     * AuthManager.
     */
    public final AuthManager getInstance() {
        AuthManager existing = AuthManager.instance;
        if (existing == null) {
            AuthManager existing2;
            synchronized (this) {
                existing2 = AuthManager.instance;
                if (existing2 == null) {
                    existing2 = new AuthManager(null);
                    AuthManager.instance = existing2;
                }
            }
            return existing2;
        }
        return existing;
    }
}
