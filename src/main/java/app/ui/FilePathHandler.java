/*
 * Function0 that passes a file's absolute path to a DownloadCallback's onSuccess and returns Unit.
 */
package app.ui;

import java.io.File;

public final class FilePathHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int type;
    public final DownloadCallback callback;
    public final File file;

    public FilePathHandler(DownloadCallback callback, File file, int type) {
        super(0);
        this.type = type;
        this.callback = callback;
        this.file = file;
    }

    @Override
    public final Object invoke() {
        // Both branches do the same thing, so the type value does not change the result.
        switch (type) {
            case 0: {
                String absolutePath = file.getAbsolutePath();
                callback.onSuccess(absolutePath);
                // Returns Unit because Function0 must yield an object even though the work here is
                // a side effect.
                return kotlin.Unit.INSTANCE;
            }
            default: {
                String absolutePath = file.getAbsolutePath();
                callback.onSuccess(absolutePath);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
