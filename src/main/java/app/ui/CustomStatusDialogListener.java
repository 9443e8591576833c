/*
 * Handles the confirm button of a custom-status dialog. It reads and trims the typed text and
 * stores it on the profile fragment and in SharedPreferences. It then refreshes the online status
 * and shows a short toast.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.evvolia.app.ProfileFragment;

public final class CustomStatusDialogListener implements DialogInterface.OnClickListener {
    public final ProfileFragment profileFragment;
    public final EditText editText;
    public final SharedPreferences preferences;
    public final Context context;

    public CustomStatusDialogListener(ProfileFragment profileFragment, EditText editText, SharedPreferences preferences, Context context) {
        this.profileFragment = profileFragment;
        this.editText = editText;
        this.preferences = preferences;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        String status = kotlin.text.StringsKt.trim(this.editText.getText().toString()).toString();
        // Blank or whitespace-only input becomes null, and putString with null removes the
        // custom_status key instead of saving an empty string.
        if (status.length() == 0) {
            status = null;
        }
        profileFragment.customStatus = status;
        // The fragment field must be set first, because this line writes that field and not the
        // local value.
        this.preferences.edit().putString("custom_status", profileFragment.customStatus).apply();
        profileFragment.updateOnlineStatus(true);
        Toast.makeText(this.context, "状态已更新", Toast.LENGTH_SHORT).show();
    }
}
