/*
 * A deferred error report for downloads: when invoked, it passes one of two fixed messages to the
 * stored DownloadCallback's onError and returns Unit.
 */
package app.ui;

public final class ErrorReporter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final DownloadCallback errorSink;

    public ErrorReporter(DownloadCallback downloadCallback, int kind) {
        super(0);
        this.kind = kind;
        this.errorSink = downloadCallback;
    }

    @Override
    public final Object invoke() {
        // Kind 0 reports a missing download source; every other kind reports an empty response
        // body.
        switch (this.kind) {
            case 0:
                this.errorSink.onError("无下载源");
                break;
            default:
                this.errorSink.onError("响应体为空");
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
