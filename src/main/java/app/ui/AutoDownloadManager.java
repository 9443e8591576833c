/*
 * Keeps one process-wide download coordinator that exposes its state as three StateFlows: a
 * downloading flag, the current song and a progress percent. Its work runs in a main-thread scope.
 * Callers reach it through Companion.getInstance. reset cancels both stored jobs, returns the
 * flows to false, null and 0, and launches a new job from SuspendTask into delayedStartJob.
 */
package app.ui;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class AutoDownloadManager {
    /**
     * volatile makes the unlocked read in getInstance see a fully built object once another thread
     * has published it.
     */
    public static volatile AutoDownloadManager instance;
    public static final Companion Companion = new Companion();
    public Job delayedStartJob;
    public Job downloadJob;
    /**
     * Children run on Dispatchers.Main, and the SupervisorJob keeps one failing child from
     * cancelling the scope or its other children.
     */
    public final CoroutineScope scope;
    public final MutableStateFlow<Boolean> downloadingState;
    public final MutableStateFlow<com.evvolia.app.model.Song> songState;
    public final MutableStateFlow<Integer> progressState;

    public AutoDownloadManager() {
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        MainCoroutineDispatcher dispatcher = Dispatchers.getMain();
        Job supervisorJob = SupervisorKt.SupervisorJob(null);
        this.scope = CoroutineScopeKt.CoroutineScope(dispatcher.plus(supervisorJob));
        this.downloadingState = StateFlowKt.MutableStateFlow(Boolean.FALSE);
        this.songState = StateFlowKt.MutableStateFlow(null);
        Integer initialProgress = 0;
        // Progress starts at 0, the same value reset restores.
        this.progressState = StateFlowKt.MutableStateFlow(initialProgress);
    }

    /**
     * Cancels both jobs, clears downloading, song and progress, then launches a new delayed job.
     * Afterwards downloadJob is null and delayedStartJob holds only the new job.
     */
    public final void reset() {
        Job job = this.delayedStartJob;
        if (job != null) {
            job.cancel((java.util.concurrent.CancellationException) null);
        }
        Job pending = this.downloadJob;
        if (pending != null) {
            pending.cancel((java.util.concurrent.CancellationException) null);
        }
        // The field is nulled after cancelling, so a later reset finds no job to cancel.
        this.downloadJob = null;
        this.downloadingState.setValue(Boolean.FALSE);
        this.songState.setValue(null);
        Integer progress = 0;
        this.progressState.setValue(progress);
        // The launched block only forwards its continuation to task.run, so the job's work is
        // whatever SuspendTask does with this manager.
        SuspendTask task = new SuspendTask(0, 0, this);
        Function2<CoroutineScope, Continuation<? super kotlin.Unit>, Object> block = (scope, continuation) -> task.run(continuation);
        this.delayedStartJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
    }

    /** 自动下载管理器单例（双重检查锁定） */
    public static final class Companion {
        public final AutoDownloadManager getInstance() {
            AutoDownloadManager existing = AutoDownloadManager.instance;
            // This is the fast path without locking. The second read inside the lock stops two
            // racing threads from each creating an instance.
            if (existing != null) {
                return existing;
            }
            synchronized (this) {
                AutoDownloadManager created = AutoDownloadManager.instance;
                if (created == null) {
                    created = new AutoDownloadManager();
                    AutoDownloadManager.instance = created;
                }
                return created;
            }
        }
    }
}
