/*
 * Wraps a caught download exception in a no-argument Kotlin function that, when invoked, reports
 * it to a DownloadCallback as an error message and returns Unit.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * 下载失败时通知回调
 */
public final class DownloadErrorAction extends Lambda implements Function0 {
    // 各模式的处理相同
    public final int mode;
    /**
     * mode is stored but invoke() does not read it.
     */
    public final DownloadCallback callback;
    public final Exception exception;

    public DownloadErrorAction(DownloadCallback callback, Exception exception, int mode) {
        super(0);
        this.mode = mode;
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public final Object invoke() {
        // An exception without a message yields text ending in the word null.
        String msg = "下载失败: " + exception.getMessage();
        callback.onError(msg);
        return Unit.INSTANCE;
    }
}
