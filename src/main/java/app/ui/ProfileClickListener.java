/*
 * Click handler for the profile screen's buttons, where action picks the job. Action 0 edits the
 * custom status, 1 opens the image picker for the avatar, 2 logs out, 3 opens the cache manager,
 * and 4 asks to reinstall the latest version. Any other value rechecks announcements. Every branch
 * works through the ProfileFragment it holds, and branches that call requireContext or
 * getChildFragmentManager need that fragment attached when the click arrives.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvolia.app.AuthManager;
import com.evvolia.app.CacheManagerFragment;
import com.evvolia.app.MainActivity;
import com.evvolia.app.ProfileFragment;

public final class ProfileClickListener implements View.OnClickListener {

    public final int action;

    public final ProfileFragment profileFragment;

    public ProfileClickListener(ProfileFragment profileFragment, int action) {
        this.action = action;
        this.profileFragment = profileFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                Context context = profileFragment.requireContext();
                // Opened privately; the same preferences instance goes to
                // the save listener, so the dialog writes to the file it was opened from.
                SharedPreferences sharedPreferences = context.getSharedPreferences("evvolia_settings", Context.MODE_PRIVATE);
                EditText editText = new EditText(context);
                String status = profileFragment.customStatus;
                // With no saved status, the field starts with a default text instead of being
                // empty.
                if (status == null) {
                    status = "\u5728\u7ebf\u4e2d";
                }
                editText.setText(status);
                editText.setSingleLine(true);
                // Padding is in pixels, wide at the sides and larger above than below.
                editText.setPadding(48, 40, 48, 8);
                // CustomStatusDialogListener does the saving, using the field, preferences and
                // context; the negative button only closes the dialog.
                new AlertDialog.Builder(context).setTitle("\u81ea\u5b9a\u4e49\u72b6\u6001").setMessage("\u663e\u793a\u5728\u4e2a\u4eba\u9875\u72b6\u6001\u680f\uff0c\u7559\u7a7a\u6062\u590d\u9ed8\u8ba4").setView(editText).setPositiveButton("\u4fdd\u5b58", new CustomStatusDialogListener(profileFragment, editText, sharedPreferences, context)).setNegativeButton("\u53d6\u6d88", null).show();
                return;
            case 1:
                // Builds a request and hands it to the fragment's registered avatar picker.
                ActivityResultLauncher<PickVisualMediaRequest> launcher = this.profileFragment.avatarPickerLauncher;
                PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
                launcher.launch(request);
                return;
            case 2:
                // The pending refresh is removed first, so refreshRunnable does not run again for
                // the logged-out user. Offline status is then sent before AuthManager.logout.
                profileFragment.mainHandler.removeCallbacks(profileFragment.refreshRunnable);
                profileFragment.updateOnlineStatus(false);
                profileFragment.getAuthManager().logout();
                Toast.makeText(profileFragment.requireContext(), "\u5df2\u767b\u51fa", Toast.LENGTH_SHORT).show();
                // The auth screen is shown last, after the toast, to leave the profile view.
                profileFragment.showAuthScreen();
                return;
            case 3:
                CacheManagerFragment cacheManagerFragment = new CacheManagerFragment();
                FragmentManager fragmentManager = this.profileFragment.getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Replaces whatever the child container holds, and addToBackStack lets Back return
                // to the previous content.
                transaction.replace(ViewIds.fragmentContainer, cacheManagerFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                return;
            case 4:
                ProfileFragment fragment = this.profileFragment;
                View dialogView = LayoutInflater.from(fragment.requireContext()).inflate(LayoutIds.dialog_reinstall, null);
                ((TextView) dialogView.findViewById(ViewIds.dialogTitle)).setText("重新安装");
                ((TextView) dialogView.findViewById(ViewIds.dialogMessage)).setText("确定要重新下载并安装最新版本吗？");
                ((TextView) dialogView.findViewById(ViewIds.downloadSourceText)).setText("下载源：Cloudflare Pages");
                AppCompatButton btnPositive = dialogView.findViewById(ViewIds.btnPositive);
                AppCompatButton btnNegative = dialogView.findViewById(ViewIds.btnNegative);
                // Uses the app's dialog theme around the custom layout filled above.
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext(), ThemeIds.EvvoLiaDialog);
                builder.setView(dialogView).setCancelable(true);
                AlertDialog dialog = builder.create();
                // Confirm goes to DispatchClickListener mode 0, which closes this dialog and
                // starts the download behind a progress dialog; cancel only dismisses.
                btnPositive.setOnClickListener(new DispatchClickListener(dialog, 0, fragment));
                btnNegative.setOnClickListener(new DismissDialogListener(dialog, 2));
                dialog.show();
                return;
            default:
                FragmentActivity activity = this.profileFragment.getActivity();
                // If the host is not a MainActivity, or getActivity returns null because the
                // fragment is detached, the click does nothing.
                MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
                if (mainActivity != null) {
                    mainActivity.checkAnnouncement(true);
                    return;
                }
                return;
        }
    }
}
