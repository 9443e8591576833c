/*
 * Reports a failed login or registration to a UserCallback from inside a coroutine, adding a
 * prefix to the caught exception's message. The coroutine machinery calls invoke, which copies the
 * lambda through create and then runs invokeSuspend once with Unit. kind selects the prefix and is
 * carried into each copy.
 */
package app.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class AuthErrorContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final UserCallback callback;
    public final Exception exception;

    public AuthErrorContinuation(UserCallback userCallback, Exception exception, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.callback = userCallback;
        this.exception = exception;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Any kind other than 0 becomes 1 in the copy, so kind 7 becomes 1, and both kinds take
        // the registration branch in invokeSuspend.
        switch (kind) {
            case 0:
                return new AuthErrorContinuation(this.callback, this.exception, completion, 0);
            default:
                return new AuthErrorContinuation(this.callback, this.exception, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        AuthErrorContinuation authErrorContinuation = (AuthErrorContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        authErrorContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        switch (kind) {
            case 0:
                // A failed Result passed in is rethrown here, so the error text is not sent when
                // the upstream step itself failed.
                ResultKt.throwOnFailure(value);
                // A null exception message is concatenated as the text null.
                this.callback.onError("登录失败：" + this.exception.getMessage());
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(value);
                this.callback.onError("注册失败：" + this.exception.getMessage());
                return Unit.INSTANCE;
        }
    }
}
