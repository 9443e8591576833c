/*
 * Delivers a user operation's result as either a UserInfo or an error message.
 */
package app.ui;

import com.evvolia.app.model.UserInfo;

public interface UserCallback {
    void onSuccess(UserInfo user);
    void onError(String msg);
}
