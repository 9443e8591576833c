package app.ui;

import a6.Unit;

import d6.Continuation;

import f6.j_2;

import l6.p_2;

import m7.d_2;

/** Suspend block that completes at once without doing anything. */
public final class EmptySuspendAction extends j_2 implements p_2 {

    public EmptySuspendAction(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new EmptySuspendAction(continuation);
    }

    /**
     * Each call builds a fresh instance and ignores the receiver. Unit is returned directly, so
     * callers never see a suspension.
     */
    @Override
    public final Object invoke(Object receiver, Object continuation) {
        EmptySuspendAction emptySuspendAction = new EmptySuspendAction((Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        emptySuspendAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        d_2.U(result);
        return Unit.INSTANCE;
    }
}
