package app.ui;

/**
 * Turns an exception into a user-facing error. Kind 0 labels it a login failure and any other kind
 * a registration failure.
 */
public final class AuthErrorContinuation extends f6.j_2 implements l6.p_2 {
    public final int kind;
    public final UserCallback $callback;
    public final Exception $e;

    public AuthErrorContinuation(UserCallback userCallback, Exception exc, d6.f_2 completion, int kind) {
        super(completion);
        this.kind = kind;
        this.$callback = userCallback;
        this.$e = exc;
    }

    @Override
    public final d6.f_2 create(Object obj, d6.f_2 completion) {
        switch (kind) {
            case 0:
                return new AuthErrorContinuation(this.$callback, this.$e, completion, 0);
            default:
                return new AuthErrorContinuation(this.$callback, this.$e, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        AuthErrorContinuation authErrorContinuation = (AuthErrorContinuation) create(obj, (d6.f_2) obj2);
        a6.m_2 unit = a6.m_2.a;
        authErrorContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        switch (kind) {
            case 0:
                m7.d_2.U(value);
                // A null exception message is concatenated as the text "null".
                this.$callback.onError("登录失败：" + this.$e.getMessage());
                return a6.m_2.a;
            default:
                m7.d_2.U(value);
                this.$callback.onError("注册失败：" + this.$e.getMessage());
                return a6.m_2.a;
        }
    }
}
