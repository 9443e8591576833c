/*
 * Coroutine body that reports a favorites change. Mode 0 delegates to
 * FavoriteManager.notifyListeners. Any other mode walks the manager's listeners list itself and
 * calls onFavoritesChanged on each listener. create makes a fresh instance bound to the same
 * manager. invoke runs that instance's invokeSuspend at once with Unit, so the body completes in a
 * single step with no suspension point.
 */
package app.ui;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

import com.evvolia.app.FavoriteManager;
import com.evvolia.app.util.Logger;

// 收藏变化后通知监听器的协程体：mode 0 调用 notifyListeners，其余逐个回调监听器
public final class FavoriteNotifyTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int mode;
    public final FavoriteManager manager;

    public FavoriteNotifyTask(FavoriteManager favoriteManager, Continuation completion, int mode) {
        super(2, completion);
        this.mode = mode;
        this.manager = favoriteManager;
    }

    /**
     * The value argument is ignored. Any non-zero mode is normalised to 1, which takes the same
     * branch as every other non-zero value.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        FavoriteManager favoriteManager = this.manager;
        switch (mode) {
            case 0:
                return new FavoriteNotifyTask(favoriteManager, completion, 0);
            default:
                return new FavoriteNotifyTask(favoriteManager, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object scopeArg, Object completionArg) {
        // The scope argument is only cast, never stored or used.
        FavoriteNotifyTask coroutine = (FavoriteNotifyTask) create((CoroutineScope) scopeArg, (Continuation) completionArg);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        FavoriteManager favoriteManager = this.manager;
        switch (mode) {
            case 0:
                // Rethrows when the coroutine was resumed with a failure result, before any
                // listener is touched.
                ResultKt.throwOnFailure(result);
                favoriteManager.notifyListeners();
                return unit;
            default:
                ResultKt.throwOnFailure(result);
                for (FavoriteChangeListener listener : favoriteManager.listeners) {
                    // Each listener gets its own try block, so one that throws an Exception is
                    // logged and the rest are still notified. Errors are not caught.
                    try {
                        listener.onFavoritesChanged();
                    } catch (Exception exception) {
                        Logger.INSTANCE.e("FavoriteManager", "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u51fa\u9519", exception);
                    }
                }
                return unit;
        }
    }
}
