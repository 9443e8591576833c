package app.ui;

import com.evvolia.app.AuthFragment;
import com.evvolia.app.AuthManager;
import com.evvolia.app.databinding.FragmentAuthBinding;
import com.evvolia.app.util.Logger;

// AuthFragment 中认证按钮与模式切换的点击监听
public final class AuthClickListener implements android.view.View.OnClickListener {
    public final int mode;
    public final AuthFragment fragment;

    public AuthClickListener(AuthFragment authFragment, int mode) {
        this.mode = mode;
        this.fragment = authFragment;
    }

    @Override
    public final void onClick(android.view.View v) {
        int mode = this.mode;
        AuthFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                a6.j_2 authManagerLazy = fragment.authManagerLazy;
                // bindingReady works as a busy flag. While it is true, further taps are ignored
                // until it is cleared.
                if (fragment.bindingReady) {
                    Logger.INSTANCE.i("AuthFragment", "\u6b63\u5728\u5904\u7406\u4e2d\uff0c\u5ffd\u7565\u91cd\u590d\u70b9\u51fb");
                    return;
                }
                FragmentAuthBinding usernameBinding = fragment.binding;
                if (usernameBinding == null) {
                    m6.h.k("binding");
                    throw null;
                }
                String username = u6.j_2.z0(usernameBinding.usernameEditText.getText().toString()).toString();
                FragmentAuthBinding passwordBinding = fragment.binding;
                if (passwordBinding == null) {
                    m6.h.k("binding");
                    throw null;
                }
                String password = u6.j_2.z0(passwordBinding.passwordEditText.getText().toString()).toString();
                // Login reads only username and password. Email and confirmation are read only
                // when registering.
                if (fragment.isLoginMode) {
                    Logger logger = Logger.INSTANCE;
                    logger.i("AuthFragment", "\u767b\u5f55\u6309\u94ae\u70b9\u51fb");
                    logger.i("AuthFragment", "\u5f00\u59cb\u767b\u5f55: username=" + username);
                    // The flag is set and the button disabled before the request, so a second tap
                    // cannot start another.
                    fragment.bindingReady = true;
                    FragmentAuthBinding loginBinding = fragment.binding;
                    if (loginBinding != null) {
                        loginBinding.authButton.setEnabled(false);
                        ((com.evvolia.app.AuthManager) authManagerLazy.getValue()).login(username, password, new AuthResultCallback(fragment, 0));
                        return;
                    } else {
                        m6.h.k("binding");
                        throw null;
                    }
                }
                FragmentAuthBinding emailBinding = fragment.binding;
                if (emailBinding == null) {
                    m6.h.k("binding");
                    throw null;
                }
                String email = u6.j_2.z0(emailBinding.emailEditText.getText().toString()).toString();
                FragmentAuthBinding confirmBinding = fragment.binding;
                if (confirmBinding == null) {
                    m6.h.k("binding");
                    throw null;
                }
                String confirmPassword = u6.j_2.z0(confirmBinding.confirmPasswordEditText.getText().toString()).toString();
                Logger logger = Logger.INSTANCE;
                logger.i("AuthFragment", "\u6ce8\u518c\u6309\u94ae\u70b9\u51fb");
                // A mismatch stops here without any request and leaves the busy flag unset, so the
                // user can retry.
                if (!m6.h.a(password, confirmPassword)) {
                    // The toast depends on this check; either way nothing is sent.
                    if (fragment.v()) {
                        logger.w("AuthFragment", "\u5bc6\u7801\u4e0d\u4e00\u81f4");
                        android.widget.Toast.makeText(fragment.Q(), "\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4", 0).show();
                        return;
                    }
                    return;
                }
                logger.i("AuthFragment", android.support.v4.media.i_2.k("\u5f00\u59cb\u6ce8\u518c: username=", username, ", qq=", email));
                fragment.bindingReady = true;
                FragmentAuthBinding registerBinding = fragment.binding;
                if (registerBinding != null) {
                    registerBinding.authButton.setEnabled(false);
                    ((com.evvolia.app.AuthManager) authManagerLazy.getValue()).register(username, email, password, new AuthResultCallback(fragment, 1));
                    return;
                } else {
                    m6.h.k("binding");
                    throw null;
                }
            default:
                // Any mode other than 0 calls toggleMode.
                m6.h.f(fragment, "this$0");
                Logger.INSTANCE.i("AuthFragment", "\u5207\u6362\u8ba4\u8bc1\u6a21\u5f0f");
                fragment.toggleMode();
                return;
        }
    }
}
