/*
 * Click listener that closes the dialog it was given.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.evvolia.app.MainActivity;

public final class DismissDialogListener implements View.OnClickListener {

    /**
     * Every value, including ones above 4, takes a branch that only dismisses the dialog, so the
     * action number does not change the result.
     */
    public final int action;

    public final AlertDialog dialog;

    public DismissDialogListener(AlertDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.dialog.dismiss();
                return;
            case 1:
                this.dialog.dismiss();
                return;
            case 2:
                this.dialog.dismiss();
                return;
            case 3:
                this.dialog.dismiss();
                return;
            case 4:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
