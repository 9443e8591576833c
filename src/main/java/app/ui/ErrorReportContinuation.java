package app.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Every kind delivers $e to onError unchanged. kind only survives copying.
 */
public final class ErrorReportContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final UserCallback $callback;
    public final String $e;

    public ErrorReportContinuation(UserCallback userCallback, String str, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.$callback = userCallback;
        this.$e = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // Kinds above 3 are copied as 3.
        switch (kind) {
            case 0:
                return new ErrorReportContinuation(this.$callback, this.$e, completion, 0);
            case 1:
                return new ErrorReportContinuation(this.$callback, this.$e, completion, 1);
            case 2:
                return new ErrorReportContinuation(this.$callback, this.$e, completion, 2);
            default:
                return new ErrorReportContinuation(this.$callback, this.$e, completion, 3);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ErrorReportContinuation errorReportContinuation = (ErrorReportContinuation) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        errorReportContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        this.$callback.onError(this.$e);
        return Unit.INSTANCE;
    }
}
