/*
 * Wraps an error report as a no-argument Kotlin function. Invoking it passes a message built from
 * the stored code to the callback's onError and returns Unit; for example, code 404 gives 下载失败:
 * 404.
 */
package app.ui;

// 向下载回调报告错误码
public final class DownloadErrorLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final DownloadCallback callback;
    public final int code;

    public DownloadErrorLambda(DownloadCallback callback, int code) {
        super(0);
        this.callback = callback;
        this.code = code;
    }

    @Override
    public final Object invoke() {
        String message = "下载失败: " + code;
        callback.onError(message);
        return kotlin.Unit.INSTANCE;
    }
}
