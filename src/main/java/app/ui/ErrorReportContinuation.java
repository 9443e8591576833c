/*
 * Delivers a ready-made error string to a UserCallback from within a coroutine. invoke builds a
 * fresh copy bound to the given completion via create, then runs invokeSuspend once with Unit and
 * returns Unit, so the caller never receives a suspension marker.
 */
package app.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Every kind delivers message to onError unchanged. kind only survives copying.
 */
public final class ErrorReportContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final UserCallback callback;
    public final String message;

    public ErrorReportContinuation(UserCallback userCallback, String message, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.callback = userCallback;
        this.message = message;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Kinds 0 to 2 are copied unchanged, and any other value, including a negative one,
        // becomes 3: kind -1 turns into 3.
        switch (kind) {
            case 0:
                return new ErrorReportContinuation(this.callback, this.message, completion, 0);
            case 1:
                return new ErrorReportContinuation(this.callback, this.message, completion, 1);
            case 2:
                return new ErrorReportContinuation(this.callback, this.message, completion, 2);
            default:
                return new ErrorReportContinuation(this.callback, this.message, completion, 3);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ErrorReportContinuation errorReportContinuation = (ErrorReportContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        errorReportContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        // A failed Result passed in is rethrown before the callback runs, so onError is not
        // reached in that case.
        ResultKt.throwOnFailure(value);
        this.callback.onError(this.message);
        return Unit.INSTANCE;
    }
}
