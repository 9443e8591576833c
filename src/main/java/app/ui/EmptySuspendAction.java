/*
 * Supplies a two-argument suspend block whose body returns Unit at once. invoke builds a fresh
 * instance on the given continuation and runs it synchronously, so it does not suspend or
 * dispatch.
 */
package app.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Suspend block that completes at once without doing anything. */
public final class EmptySuspendAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public EmptySuspendAction(Continuation continuation) {
        // The 2 is the arity reported to the coroutine runtime, matching Function2.
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new EmptySuspendAction(continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        EmptySuspendAction emptySuspendAction = new EmptySuspendAction((Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        emptySuspendAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result passed in is rethrown rather than swallowed.
        ResultKt.throwOnFailure(result);
        return Unit.INSTANCE;
    }
}
