package app.ui;

public final class PlayerStateManager {
    public static volatile PlayerStateManager instance;
    public static final m7.n_2 FORMATTER = new m7.n_2();
    public w6.g1_2 loadJob;
    public w6.g1_2 pendingJob;
    public final a7.d_2 scope;
    public final y6.a_2 playingState;
    public final y6.a_2 songState;
    public final y6.a_2 progressState;

    public PlayerStateManager() {
        c7.d_2 defaultDispatcher = w6.d0_2.a;
        x6.c_2 dispatcher = a7.n_2.a;
        w6.h1_2 supervisorJob = new w6.h1_2();
        this.scope = w6.v_2.a(m7.d_2.K(dispatcher, supervisorJob));
        this.playingState = new y6.a_2(Boolean.FALSE);
        this.songState = new y6.a_2(z6.a_2.a);
        Integer initialProgress = 0;
        this.progressState = new y6.a_2(initialProgress);
    }

    /**
     * Cancels both jobs, clears playing, song and progress, then launches a new load job.
     * Afterwards pendingJob is null and loadJob holds only the new job.
     */
    public final void reset() {
        w6.g1_2 job = this.loadJob;
        if (job != null) {
            w6.v_2.d(job);
        }
        w6.g1_2 pending = this.pendingJob;
        if (pending != null) {
            w6.v_2.d(pending);
        }
        this.pendingJob = null;
        this.playingState.a(Boolean.FALSE);
        this.songState.a(null);
        Integer progress = 0;
        this.progressState.a(progress);
        SuspendTask task = new SuspendTask(this, null, 0);
        this.loadJob = w6.v_2.m(this.scope, null, task, 3);
    }
}
