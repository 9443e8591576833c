/*
 * Robolectric tests for the main screen and the permission flow. They check that the five-page
 * pager and the bottom navigation follow each other, that back closes the shared-playlist overlay
 * before anything else, that the start-up sequence sends a heartbeat and shows the daily
 * announcement at most once, and that refusing permissions shows the permission dialog instead of
 * starting that sequence. Logged-in tests store a user through logIn before the activity is built.
 * Counts read from the stub before an action are the baselines for the later checks, and tearDown
 * resets the process after each test.
 */
package com.evvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import com.evvolia.app.model.UserInfo;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import stub.StubServer;

/** The main screen, the start-up sequence against the stub, and the permission screens. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @After
    public void tearDown() throws Exception {
        TestApp.resetProcess();
    }

    @Test
    public void pagerKeepsFivePagesInStepWithBottomNavigation() throws Exception {
        MainActivity activity = TestApp.launch();
        ViewPager2 pager = activity.binding.viewPager;
        BottomNavigationView nav = activity.binding.bottomNavigationView;
        assertEquals(5, pager.getAdapter().getItemCount());
        assertEquals(5, nav.getMenu().size());

        // Clicks the navigation item's view, found by its menu item id, as a tap would.
        nav.findViewById(nav.getMenu().getItem(2).getItemId()).performClick();
        TestApp.idle();
        assertEquals(2, pager.getCurrentItem());

        pager.setCurrentItem(1, false);
        TestApp.idle();
        // Moving the pager in code must also move the navigation selection.
        assertEquals(nav.getMenu().getItem(1).getItemId(), nav.getSelectedItemId());
        // The home page hosts the search page.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("f1");
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SearchFragment);
    }

    @Test
    public void sharedPlaylistOverlayIsPoppedByBackFirst() throws Exception {
        // Storing the user before the activity is built makes it start logged in.
        logIn();
        MainActivity activity = TestApp.launch();
        activity.binding.viewPager.setCurrentItem(3, false);
        TestApp.idle();
        PlaylistsFragment playlists = (PlaylistsFragment) activity.getSupportFragmentManager().findFragmentByTag("f3");
        StubServer stub = TestApp.stub();
        long quotas = stub.count("GET /api/playlists/shared/user-count");
        playlists.getView().findViewById(R.id.sharedPlaylistButton).performClick();
        TestApp.idle();
        assertEquals(View.VISIBLE, activity.binding.fragmentOverlayContainer.getVisibility());

        // Back first closes the overlay; the activity must not finish.
        activity.getOnBackPressedDispatcher().onBackPressed();
        TestApp.idle();
        assertEquals(View.GONE, activity.binding.fragmentOverlayContainer.getVisibility());
        assertFalse(activity.isFinishing());
        // The quota asked for by the closed overlay arrives after it is gone.
        TestApp.waitUntil("quota asked", () -> stub.count("GET /api/playlists/shared/user-count") > quotas);
        // Lets the overlay's late quota reply land before the process is reset.
        TestApp.awaitBackEnd();
    }

    @Test
    public void startupShowsAnnouncementOncePerDayAndSendsHeartbeat() throws Exception {
        StubServer stub = TestApp.stub();
        // Taken before login and launch, so any heartbeat from this start counts.
        long heartbeats = stub.count("POST /api/auth/heartbeat");
        logIn();
        // Granted up front; without the grant the start-up sequence does not run, as the refusal
        // test shows.
        TestApp.grantPermissions();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.waitUntil("heartbeat", () -> stub.count("POST /api/auth/heartbeat") > heartbeats);
        Dialog announcement = TestApp.waitForDialog(stub.announcementTitle);
        TextView confirm = announcement.findViewById(R.id.btnConfirm);
        // Confirm stays disabled until the stub's minimum reading time has passed: a minimum of 5
        // s means idling 5000 ms.
        assertFalse(confirm.isEnabled());
        TestApp.idleFor(stub.announcementMinReadSeconds * 1000L);
        confirm.performClick();
        assertFalse(announcement.isShowing());

        // The 30 s poll meets the same announcement: no second dialog.
        TestApp.awaitBackEnd();
        // Exactly one more announcement request is expected from the 30 s poll.
        long polled = stub.count("GET /api/announcement") + 1;
        TestApp.idleFor(30_000);
        TestApp.awaitBackEnd();
        assertEquals(polled, stub.count("GET /api/announcement"));
        // getShownDialogs also counts dismissed dialogs, so 1 means the announcement was shown
        // only once in total.
        assertEquals(1, dialogsTitled(stub.announcementTitle));

        // Launched again the same day: the daily announcement is neither fetched nor shown.
        first.pause().stop().destroy();
        // A new activity in the same process on the same day.
        TestApp.launch();
        TestApp.idleFor(5_000);
        TestApp.awaitBackEnd();
        assertEquals(polled, stub.count("GET /api/announcement"));
        assertEquals(1, dialogsTitled(stub.announcementTitle));
    }

    @Test
    public void refusedPermissionsShowThePermissionDialog() throws Exception {
        StubServer stub = TestApp.stub();
        long announcements = stub.count("GET /api/announcement");
        // No permissions are granted here, so the activity asks for them on start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        int[] denied = new int[request.requestedPermissions.length];
        // One denial per requested permission, the array length matching the request.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        TestApp.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("需要存储权限", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        // The dialog's primary button opens the app's details page in the system settings.
        dialog.findViewById(R.id.btnPrimary).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            shadowOf(activity).getNextStartedActivity().getAction());
        // The start-up sequence did not run.
        TestApp.idleFor(3000);
        assertEquals(announcements, stub.count("GET /api/announcement"));
    }

    @Test
    public void permissionScreenKeepsDoneDisabledUntilAudioIsGranted() throws Exception {
        // Called before the activity is built; the returned stub is not used.
        TestApp.stub();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        // The grant button starts PermissionActivity; its intent is replayed into a built
        // PermissionActivity below.
        main.findViewById(R.id.btnGrantPermission).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        TestApp.idleFor(500);
        View done = screen.findViewById(R.id.btnDone);
        assertFalse(done.isEnabled());

        // The autostart row answered, Done still waits for the audio row.
        row(screen, "自启动").findViewById(R.id.btnSettings).performClick();
        assertFalse(done.isEnabled());
        // Clicking Done while the audio row is open leaves the screen running.
        done.performClick();
        assertFalse(screen.isFinishing());

        row(screen, "读取音频").findViewById(R.id.btnGrant).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, request.requestedPermissions[0]);
        // Granted in the shadow app before the result arrives, so a later check of the real
        // permission state agrees with the result array.
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
    }

    private static void logIn() {
        AuthManager auth = AuthManager.getInstance();
        auth.init(TestApp.app());
        // A local user "u1" with token "token-u1", written the way a finished login would leave
        // it.
        auth.saveUserToLocal(new UserInfo("u1", "tester", "10001", null, null, null, null), "token-u1", null);
    }

    /**
     * Counts every dialog ever shown with that title, dismissed ones included.
     */
    private static int dialogsTitled(String title) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.dialogTitle);
            if (t != null && t.getText().toString().equals(title)) n++;
        }
        return n;
    }

    /**
     * Finds a row by its tvPermName text; a missing row fails the test with an AssertionError
     * naming it.
     */
    private static View row(PermissionActivity screen, String name) {
        LinearLayout list = screen.findViewById(R.id.permissionList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvPermName)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }
}
