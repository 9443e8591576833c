/*
 * Continuation that stores its resumed result and calls AppUpdateManager.checkForUpdates again,
 * passing its owner, false and itself.
 */
package app.ui;

public final class ResumableContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public Object result;

    public int state;

    public final AppUpdateManager owner;

    public ResumableContinuation(AppUpdateManager owner, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of state, leaving the lower bits as they were, before the same call
        // runs again.
        this.state |= Integer.MIN_VALUE;
        return AppUpdateManager.checkForUpdates(this.owner, false, this);
    }
}
