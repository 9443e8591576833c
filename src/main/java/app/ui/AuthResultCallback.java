/*
 * Routes the outcome of a login or registration request back to the AuthFragment that started it,
 * picking the branch from mode. A successful login asks a parent ProfileFragment, if there is one,
 * to reload user info. A successful registration calls toggleMode on the form. Errors show the
 * server's message as the toast. The state shared with the fragment is isProcessing and the
 * binding's authButton, which every path writes.
 */
package app.ui;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvolia.app.AuthFragment;
import com.evvolia.app.ProfileFragment;
import com.evvolia.app.databinding.FragmentAuthBinding;
import com.evvolia.app.model.UserInfo;
import com.evvolia.app.util.Logger;

/**
 * Delivers a login or registration result to AuthFragment. Every branch clears isProcessing and
 * re-enables the button before the isAdded() check, so the form is unlocked again even when no message
 * is shown.
 */
public final class AuthResultCallback implements UserCallback {
    // 0 = login, anything else = registration
    public final int mode;
    public final AuthFragment fragment;

    public AuthResultCallback(AuthFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(UserInfo user) {
        switch (mode) {
            case 0:
                {
                    fragment.isProcessing = false;
                    // binding must be non-null when the reply arrives, since setEnabled is called
                    // on it without a check.
                    FragmentAuthBinding binding = fragment.binding;
                    // Stays null unless the parent fragment is a ProfileFragment, so a login form
                    // hosted anywhere else shows the toast but refreshes no profile.
                    ProfileFragment profileFragment = null;
                    binding.authButton.setEnabled(true);
                    // The toast, log and profile refresh happen only when fragment.isAdded() is true.
                    if (fragment.isAdded()) {
                        // user may be null, and then the log shows userId=null instead of
                        // throwing.
                        Logger.INSTANCE.i("AuthFragment", "登录成功: userId=" + (user != null ? user.getUserId() : null));
                        Toast.makeText(fragment.requireContext(), "登录成功", Toast.LENGTH_SHORT).show();
                        Fragment parent = fragment.getParentFragment();
                        if (parent instanceof ProfileFragment) {
                            profileFragment = (ProfileFragment) parent;
                        }
                        if (profileFragment != null) {
                            profileFragment.loadUserInfo();
                        }
                    }
                    return;
                }
            default:
                {
                    fragment.isProcessing = false;
                    FragmentAuthBinding binding = fragment.binding;
                    binding.authButton.setEnabled(true);
                    if (fragment.isAdded()) {
                        Logger.INSTANCE.i("AuthFragment", "注册成功");
                        Toast.makeText(fragment.requireContext(), "注册成功", Toast.LENGTH_SHORT).show();
                        // The registered user passed in is not used; after registration the form
                        // only switches mode, and nothing is loaded into a profile.
                        fragment.toggleMode();
                    }
                    return;
                }
        }
    }

    @Override
    public final void onError(String error) {
        switch (mode) {
            case 0:
                {
                    fragment.isProcessing = false;
                    FragmentAuthBinding binding = fragment.binding;
                    binding.authButton.setEnabled(true);
                    if (fragment.isAdded()) {
                        // concat throws NullPointerException on a null argument, so error must be
                        // non-null here.
                        Logger.INSTANCE.e("AuthFragment", "登录失败: ".concat(error));
                        // The error string is shown unchanged; only the log line adds a prefix.
                        Toast.makeText(fragment.requireContext(), error, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            default:
                {
                    fragment.isProcessing = false;
                    FragmentAuthBinding binding = fragment.binding;
                    binding.authButton.setEnabled(true);
                    if (fragment.isAdded()) {
                        Logger.INSTANCE.e("AuthFragment", "注册失败: ".concat(error));
                        Toast.makeText(fragment.requireContext(), error, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
        }
    }
}
