package app.ui;

import com.evvolia.app.AuthManager;

/**
 * Carries one flag to AuthManager.postAuthStateChanged for the AuthManager in target, as a task
 * to post to the main thread.
 */
public final class DispatchRunnable implements Runnable {
    // 0 = auth state change
    public final int kind;
    public final Object target;
    public final boolean flag;

    public DispatchRunnable(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        AuthManager.postAuthStateChanged((AuthManager) target, flag);
    }
}
