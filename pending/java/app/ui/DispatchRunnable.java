package app.ui;

import com.evvolia.app.AuthManager;

/**
 * Carries one flag. Kind 0 hands it to AuthManager.postAuthStateChanged, and any other kind
 * applies it to the player object.
 */
public final class DispatchRunnable implements Runnable {
    // 0 = auth state change, anything else = player flag update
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
        int i = kind;
        boolean flag = this.flag;
        Object target = this.target;
        switch (i) {
            case 0:
                AuthManager.postAuthStateChanged((AuthManager) target, flag);
                return;
            default:
                {
                    n1.w_2 holder = ((p1.n_2) target).b;
                    int ignored = j1.v_2.a;
                    n1.z_2 player = holder.a;
                    // The field is written and the notification sent only when the flag actually
                    // changes, so repeated posts of the same value emit nothing.
                    if (player.S != flag) {
                        player.S = flag;
                        player.l.e(23, new n1.v_2(flag));
                    }
                    return;
                }
        }
    }
}
