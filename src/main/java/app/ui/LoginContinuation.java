/*
 * Finishes a login flow on a UserCallback from within a coroutine. Kind 0 reports that the server
 * sent back no user data, and any other kind reports success with a null user. invoke copies the
 * lambda through create and runs invokeSuspend once with Unit.
 */
package app.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class LoginContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final UserCallback callback;

    public LoginContinuation(UserCallback userCallback, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.callback = userCallback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Non-zero kinds collapse to 1 in the copy, because invokeSuspend only tells zero from
        // non-zero.
        switch (kind) {
            case 0:
                return new LoginContinuation(this.callback, completion, 0);
            default:
                return new LoginContinuation(this.callback, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        LoginContinuation loginContinuation = (LoginContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        loginContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        switch (kind) {
            case 0:
                ResultKt.throwOnFailure(value);
                this.callback.onError("登录失败：服务器返回空用户数据");
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(value);
                // onSuccess receives null here, so its handler has to accept a missing user
                // object.
                this.callback.onSuccess(null);
                return Unit.INSTANCE;
        }
    }
}
