package app.ui;

import com.evvolia.app.util.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Relays a favorite-operation result to the caller's callback. Mode 0 (remove) and the other modes
 * all forward the actual result.
 */
public final class FavoriteToggleCallback extends Lambda implements Function1 {
    // 0 = remove favorite, anything else = add favorite
    public final int mode;
    public final Function1 callback;

    public FavoriteToggleCallback(Function1 callback, int mode) {
        super(1);
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object value) {
        switch (mode) {
            case 0:
                {
                    // value must be a non-null Boolean, since unboxing null throws
                    // NullPointerException.
                    boolean booleanValue = (Boolean) value;
                    Logger.INSTANCE.d("FavoriteManager", "取消收藏操作完成: success=" + booleanValue);
                    Function1 callback = this.callback;
                    if (callback != null) {
                        callback.invoke(Boolean.valueOf(booleanValue));
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    Boolean result = (Boolean) value;
                    boolean booleanValue = result;
                    Logger.INSTANCE.d("FavoriteManager", "添加收藏操作完成: success=" + booleanValue);
                    Function1 callback = this.callback;
                    if (callback != null) {
                        callback.invoke(result);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
