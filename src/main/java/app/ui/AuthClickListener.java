/*
 * Handles taps on the authentication screen. Mode 0 submits the form and any other mode switches
 * between login and registration. Submitting reads trimmed fields from the fragment's binding and
 * then either logs in, or checks that the password matches its confirmation and registers. Before
 * sending either request it raises the fragment's isProcessing flag and disables authButton. This
 * class never clears either of them. AuthResultCallback is tagged 0 for login and 1 for
 * registration.
 */
package app.ui;

import com.evvolia.app.AuthFragment;
import com.evvolia.app.AuthManager;
import com.evvolia.app.databinding.FragmentAuthBinding;
import com.evvolia.app.util.Logger;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

// AuthFragment 中认证按钮与模式切换的点击监听
public final class AuthClickListener implements android.view.View.OnClickListener {
    /**
     * 0 selects the submit action. Every other value selects the mode switch.
     */
    public final int mode;
    public final AuthFragment fragment;

    public AuthClickListener(AuthFragment authFragment, int mode) {
        this.mode = mode;
        this.fragment = authFragment;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (mode) {
            case 0:
                AuthManager authManager = fragment.getAuthManager();
                // isProcessing works as a busy flag. While it is true, further taps are ignored
                // until it is cleared.
                if (fragment.isProcessing) {
                    Logger.INSTANCE.i("AuthFragment", "\u6b63\u5728\u5904\u7406\u4e2d\uff0c\u5ffd\u7565\u91cd\u590d\u70b9\u51fb");
                    return;
                }
                // A null binding means the view does not exist.
                // throwUninitializedPropertyAccessException always throws, so the throw null after
                // it is never reached.
                FragmentAuthBinding usernameBinding = fragment.binding;
                if (usernameBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Values are trimmed before use, so surrounding spaces are never sent. An entry of
                // only spaces becomes an empty string and is submitted as is.
                String username = StringsKt.trim(usernameBinding.usernameEditText.getText().toString()).toString();
                FragmentAuthBinding passwordBinding = fragment.binding;
                if (passwordBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                String password = StringsKt.trim(passwordBinding.passwordEditText.getText().toString()).toString();
                // The login branch always returns, so the code below runs only in registration
                // mode.
                if (fragment.isLoginMode) {
                    Logger logger = Logger.INSTANCE;
                    logger.i("AuthFragment", "\u767b\u5f55\u6309\u94ae\u70b9\u51fb");
                    logger.i("AuthFragment", "\u5f00\u59cb\u767b\u5f55: username=" + username);
                    // The flag and the disabled button are both set before login() is called.
                    fragment.isProcessing = true;
                    FragmentAuthBinding loginBinding = fragment.binding;
                    if (loginBinding != null) {
                        loginBinding.authButton.setEnabled(false);
                        authManager.login(username, password, new AuthResultCallback(fragment, 0));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                FragmentAuthBinding emailBinding = fragment.binding;
                if (emailBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                String qq = StringsKt.trim(emailBinding.emailEditText.getText().toString()).toString();
                FragmentAuthBinding confirmBinding = fragment.binding;
                if (confirmBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                String confirmPassword = StringsKt.trim(confirmBinding.confirmPasswordEditText.getText().toString()).toString();
                Logger logger = Logger.INSTANCE;
                logger.i("AuthFragment", "\u6ce8\u518c\u6309\u94ae\u70b9\u51fb");
                // A mismatch stops before isProcessing is set, so the user can correct the fields
                // and tap again. The toast appears only while the fragment is attached, because
                // requireContext() throws when it is not.
                if (!Intrinsics.areEqual(password, confirmPassword)) {
                    if (fragment.isAdded()) {
                        logger.w("AuthFragment", "\u5bc6\u7801\u4e0d\u4e00\u81f4");
                        android.widget.Toast.makeText(fragment.requireContext(), "\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4", android.widget.Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;
                }
                // Logs the username and the email field text, never the passwords.
                logger.i("AuthFragment", "\u5f00\u59cb\u6ce8\u518c: username=" + username + ", qq=" + qq);
                fragment.isProcessing = true;
                FragmentAuthBinding registerBinding = fragment.binding;
                if (registerBinding != null) {
                    registerBinding.authButton.setEnabled(false);
                    // Arguments are username, email field text and password, in that order. The
                    // confirmation is used only for the check above.
                    authManager.register(username, qq, password, new AuthResultCallback(fragment, 1));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            // Toggling does not look at isProcessing, so it works even while a request is running.
            default:
                Logger.INSTANCE.i("AuthFragment", "\u5207\u6362\u8ba4\u8bc1\u6a21\u5f0f");
                fragment.toggleMode();
                return;
        }
    }
}
