/*
 * Drives the account flow through the UI: each test launches the app against the stub server,
 * turns to the profile page and fills AuthFragment's form. It then waits for asynchronous answers
 * with TestApp.waitUntil and checks toasts, views, AuthManager and the evvolia_auth preferences.
 * The static helpers are shared steps, and logIn registers through ApiClient directly so only the
 * login goes through the form.
 */
package com.evvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.ui.ViewIds;
import com.evvolia.app.api.ApiClient;
import com.evvolia.app.model.RegisterRequest;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stub.StubServer;

/** Register, log in, log out and the stored user, through AuthFragment on the profile page (page 4). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StubServer stub;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestApp.launch();
        stub = TestApp.stub();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.resetProcess();
    }

    /** Turns the pager to the profile page and returns its fragment. */
    static ProfileFragment profilePage(MainActivity activity) {
        // The jump is instant, and TestApp.idle lets the pager create the page before it is looked
        // up by the tag f4.
        activity.binding.viewPager.setCurrentItem(4, false);
        TestApp.idle();
        return (ProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("f4");
    }

    static AuthFragment form(ProfileFragment profile) {
        // Looked up afresh on every call, so assertSame in the refusal test can show the form was
        // not replaced.
        return (AuthFragment) profile.getChildFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    static void submit(AuthFragment form, String username, String qq, String password, String confirm) {
        form.binding.usernameEditText.setText(username);
        // The QQ number goes into emailEditText; the profile shows it back in userEmail.
        form.binding.emailEditText.setText(qq);
        form.binding.passwordEditText.setText(password);
        form.binding.confirmPasswordEditText.setText(confirm);
        form.binding.authButton.performClick();
    }

    static TextView shownName(ProfileFragment profile) {
        // Returns null while the userName view is not in the page, which the tests read as the
        // profile not being shown.
        return profile.requireView().findViewById(ViewIds.userName);
    }

    /** A user the stub knows (registered through the app's client), logged in through the form; returns the name. */
    static String logIn(MainActivity activity) throws Exception {
        // The nanoTime suffix keeps names distinct across tests that register against the same
        // stub.
        String name = "user" + System.nanoTime();
        ApiClient.INSTANCE.getAuthApi().register(new RegisterRequest(name, "123456", "pw")).execute();
        ProfileFragment profile = profilePage(activity);
        submit(form(profile), name, "", "pw", "");
        // Login answers asynchronously, so the helper waits for the profile name to appear.
        TestApp.waitUntil("profile shown", () -> shownName(profile) != null);
        return name;
    }

    @Test
    public void registerThenLogInTurnsThePageToTheProfile() {
        ProfileFragment profile = profilePage(activity);
        AuthFragment form = form(profile);
        // The form starts in login mode; this click switches it to registering.
        form.binding.switchAuthMode.performClick();
        assertFalse(form.isLoginMode);
        String name = "new" + System.nanoTime();
        submit(form, name, "10001", "secret", "secret");
        // A successful registration switches the form back to login mode, which is what the wait
        // watches.
        TestApp.waitUntil("registered", () -> form.isLoginMode);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        submit(form, name, "", "secret", "");
        TestApp.waitUntil("profile shown", () -> shownName(profile) != null);
        assertEquals(name, shownName(profile).getText().toString());
        assertEquals("10001", ((TextView) profile.requireView().findViewById(ViewIds.userEmail)).getText().toString());
        assertTrue(AuthManager.getInstance().isLoggedIn());
    }

    @Test
    public void wrongPasswordAndEmptyUsernameAreRefused() throws Exception {
        String name = "user" + System.nanoTime();
        ApiClient.INSTANCE.getAuthApi().register(new RegisterRequest(name, "123456", "pw")).execute();
        ProfileFragment profile = profilePage(activity);
        AuthFragment form = form(profile);

        submit(form, name, "", "bad", "");
        // isProcessing turning false marks that the server's answer has been handled.
        TestApp.waitUntil("answer", () -> !form.isProcessing);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(AuthManager.getInstance().isLoggedIn());
        // After the refusal the button is usable again, the same form stays and no profile
        // appears.
        assertTrue(form.binding.authButton.isEnabled());
        assertSame(form, form(profile));
        assertNull(shownName(profile));

        long logins = stub.count("POST /api/auth/login");
        // A username of spaces counts as empty: the form refuses it locally, so the stub sees no
        // new login request.
        submit(form, "  ", "", "pw", "");
        TestApp.idle();
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(logins, stub.count("POST /api/auth/login"));
        assertFalse(form.isProcessing);
    }

    @Test
    public void logOutAfterConfirming() throws Exception {
        logIn(activity);
        ProfileFragment profile = profilePage(activity);
        profile.requireView().findViewById(ViewIds.logoutButton).performClick();
        // Logging out asks for confirmation first; the positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil("form shown", () -> form(profile) != null && form(profile).getView() != null);
        assertFalse(AuthManager.getInstance().isLoggedIn());
        assertTrue(activity.getSharedPreferences("evvolia_auth", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(shownName(profile));
    }

    @Test
    public void storedUserIsReadBackAfterARestart() throws Exception {
        String name = logIn(activity);
        Map<String, ?> stored = activity.getSharedPreferences("evvolia_auth", Context.MODE_PRIVATE).getAll();
        // The stored username is the enc1 form made by CredentialCipher, not the plain name.
        assertTrue(String.valueOf(stored.get("username")).startsWith("enc1:"));

        // After the reset, AuthManager must read the user back from the stored preferences; the
        // stub's tokens start with token-.
        TestApp.resetProcess();
        MainActivity restarted = TestApp.launch();
        assertEquals(name, AuthManager.getInstance().getCurrentUser().getUsername());
        assertTrue(AuthManager.getInstance().getToken().startsWith("token-"));
        assertEquals(name, shownName(profilePage(restarted)).getText().toString());
    }
}
