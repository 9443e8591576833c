/*
 * Runs one step for ListeningStatsManager. Mode 0 is the tracking tick, and any other mode calls
 * fetchRemoteStats once without rescheduling.
 */
package app.ui;

// ListeningStatsManager 的定时任务：mode 0 每 5 秒累计一次收听时长
public final class PeriodicCheckTask implements Runnable {
    public final int mode;
    public final ListeningStatsManager owner;

    public PeriodicCheckTask(ListeningStatsManager owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // flushElapsed runs before sessionStartMs is reset to now, so each tick handles
                // only the interval since the previous reset. The repost uses owner.tickRunnable,
                // not this object. The loop ends once tracking stops or sessionStartMs is not
                // positive.
                if (owner.isTracking && owner.sessionStartMs > 0) {
                    owner.flushElapsed();
                    owner.sessionStartMs = System.currentTimeMillis();
                    owner.handler.postDelayed(owner.tickRunnable, 5000L);
                }
                return;
            }
            default: {
                owner.fetchRemoteStats();
                return;
            }
        }
    }
}
