package app.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Turns an exception into a user-facing error. Kind 0 labels it a login failure and any other kind
 * a registration failure.
 */
public final class AuthErrorContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final UserCallback $callback;
    public final Exception $e;

    public AuthErrorContinuation(UserCallback userCallback, Exception exc, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.$callback = userCallback;
        this.$e = exc;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        switch (kind) {
            case 0:
                return new AuthErrorContinuation(this.$callback, this.$e, completion, 0);
            default:
                return new AuthErrorContinuation(this.$callback, this.$e, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        AuthErrorContinuation authErrorContinuation = (AuthErrorContinuation) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        authErrorContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        switch (kind) {
            case 0:
                ResultKt.throwOnFailure(value);
                // A null exception message is concatenated as the text "null".
                this.$callback.onError("登录失败：" + this.$e.getMessage());
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(value);
                this.$callback.onError("注册失败：" + this.$e.getMessage());
                return Unit.INSTANCE;
        }
    }
}
