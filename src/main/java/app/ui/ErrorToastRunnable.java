/*
 * Runnable that closes a progress dialog and shows a long toast with an error. Mode 0 labels it a
 * version-info failure, and any other mode a download failure.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public final class ErrorToastRunnable implements Runnable {
    public final int mode;

    public final Context context;

    public final ProgressDialog progressDialog;

    public final String error;

    public ErrorToastRunnable(ProgressDialog progressDialog, Context context, String error, int mode) {
        this.mode = mode;
        this.progressDialog = progressDialog;
        this.context = context;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                progressDialog.dismiss();
                // error must be non-null, since String.concat throws NullPointerException on null.
                Toast.makeText(context, "获取版本信息失败: ".concat(error), Toast.LENGTH_LONG).show();
                return;
            default:
                progressDialog.dismiss();
                Toast.makeText(context, "下载失败: ".concat(error), Toast.LENGTH_LONG).show();
                return;
        }
    }
}
