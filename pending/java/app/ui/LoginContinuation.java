package app.ui;

/**
 * Coroutine body whose behaviour is picked by kind. Kind 0 reports an empty user payload as an
 * error, and any other kind reports success with a null user.
 */
public final class LoginContinuation extends f6.j_2 implements l6.p_2 {
    public final int kind;
    public final UserCallback $callback;

    public LoginContinuation(UserCallback userCallback, d6.f_2 completion, int kind) {
        super(completion);
        this.kind = kind;
        this.$callback = userCallback;
    }

    @Override
    public final d6.f_2 create(Object value, d6.f_2 completion) {
        // Keeps kind in the copy. Any value other than 0 becomes 1.
        switch (kind) {
            case 0:
                return new LoginContinuation(this.$callback, completion, 0);
            default:
                return new LoginContinuation(this.$callback, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs a fresh copy and always returns Unit, so the caller never sees a suspension from
        // this body.
        LoginContinuation loginContinuation = (LoginContinuation) create(obj, (d6.f_2) obj2);
        a6.m_2 unit = a6.m_2.a;
        loginContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        switch (kind) {
            case 0:
                // Runs before the callback, so if it throws, the callback is never reached.
                m7.d_2.U(value);
                this.$callback.onError("登录失败：服务器返回空用户数据");
                return a6.m_2.a;
            default:
                m7.d_2.U(value);
                this.$callback.onSuccess(null);
                return a6.m_2.a;
        }
    }
}
