package app.ui;

/**
 * Every kind delivers $e to onError unchanged. kind only survives copying.
 */
public final class ErrorReportContinuation extends f6.j_2 implements l6.p_2 {
    public final int kind;
    public final UserCallback $callback;
    public final String $e;

    public ErrorReportContinuation(UserCallback userCallback, String str, d6.f_2 completion, int kind) {
        super(completion);
        this.kind = kind;
        this.$callback = userCallback;
        this.$e = str;
    }

    @Override
    public final d6.f_2 create(Object obj, d6.f_2 completion) {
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
        ErrorReportContinuation errorReportContinuation = (ErrorReportContinuation) create(obj, (d6.f_2) obj2);
        a6.m_2 unit = a6.m_2.a;
        errorReportContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        m7.d_2.U(value);
        this.$callback.onError(this.$e);
        return a6.m_2.a;
    }
}
