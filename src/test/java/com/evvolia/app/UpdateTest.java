/*
 * Each test sets the version that StubServer offers, launches the app through TestApp, and checks
 * what follows: the dialogs, the version text, the started SilentUpdateService and the
 * notification with id 3002. runDownloadService has to start the service itself and then wait for
 * its completion notice, because Robolectric only records the start. tearDown resets the process
 * first and then puts the server's version fields back, so the next test begins with the 1.0.0 /
 * code 1 offer that the app already has.
 */
package com.evvolia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stub.StubServer;

/** The version check against the stub's version.json, the update dialogs, the silent download, install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The request key that StubServer counts; counts build up across tests on the shared server,
     * so tests compare against a baseline taken first.
     */
    private static final String VERSION_JSON = "GET /evvolia-android.pages.dev/version.json";

    @After
    public void tearDown() throws Exception {
        // The reset comes first, so the last test's work ends before the server's answers change
        // under it.
        TestApp.resetProcess();
        StubServer stub = TestApp.stub();
        stub.versionName = "1.0.0";
        stub.versionCode = 1;
        stub.forceUpdate = false;
        stub.versionHostFails = false;
    }

    @Test
    public void forcedNewerVersionDownloadsThroughTheServiceAndInstalls() throws Exception {
        StubServer stub = offer("1.1.0", 2, true);
        MainActivity activity = TestApp.launch();
        Dialog update = TestApp.waitForDialog("发现新版本 v1.1.0");
        // Set by the forced offer; resetProcess clears it after the test.
        assertTrue(MusicManager.isUpdateRequired);
        assertEquals("v1.0.0 → v1.1.0", activity.binding.versionText.getText().toString());

        update.findViewById(R.id.btnPrimary).performClick();
        TestApp.idle();
        // After the click, the most recently shown dialog is the download progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        File apk = runDownloadService("1.1.0");
        assertArrayEquals(stub.apk(), Files.readAllBytes(apk.toPath()));
        assertEquals("下载完成", ((TextView) progress.findViewById(R.id.downloadStatusText)).getText().toString());

        View install = progress.findViewById(R.id.btnInstall);
        assertEquals(View.VISIBLE, install.getVisibility());
        install.performClick();
        Intent view = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The APK is handed over as a FileProvider content URI under the app's external Download
        // folder, not as a file path.
        assertEquals("content://com.evvolia.app.fileprovider/downloads/Download/EvvoLia-1.1.0.apk",
            view.getData().toString());
    }

    @Test
    public void sameVersionShowsNoDialogAndTheCurrentVersion() throws Exception {
        StubServer stub = offer("1.0.0", 1, true);
        // Baseline taken before launch, because earlier tests' checks remain in the count.
        long checks = stub.count(VERSION_JSON);
        MainActivity activity = TestApp.launch();
        // Plus two: one check from start-up and one from the periodic loop.
        TestApp.waitUntil("version check", () -> stub.count(VERSION_JSON) >= checks + 2);
        // settle gives background threads real time to handle the replies before the dialogs are
        // inspected.
        settle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            String title = ((TextView) d.findViewById(R.id.dialogTitle)).getText().toString();
            assertFalse(title, title.startsWith("发现新版本"));
        }
        // A matching version must start no download service.
        assertNull(shadowOf(TestApp.app()).getNextStartedService());
        assertEquals("v1.0.0", activity.binding.versionText.getText().toString());
    }

    @Test
    public void failingVersionHostIsNotPolledInATightLoop() throws Exception {
        StubServer stub = TestApp.stub();
        stub.versionHostFails = true;
        long checks = stub.count(VERSION_JSON);
        MainActivity activity = TestApp.launch();
        TestApp.waitUntil("version checks", () -> stub.count(VERSION_JSON) >= checks + 2);
        // Ten rounds give about 2 s of real time and 10 × 17 = 170 ms of fake time, and the count
        // must stay exactly checks + 2, so a failing host causes no extra checks.
        for (int i = 0; i < 10; i++) settle();
        // One check from the start-up sequence, one from the 6-hour loop, which then waits.
        assertEquals(checks + 2, stub.count(VERSION_JSON));
        assertEquals("v1.0.0", activity.binding.versionText.getText().toString());
    }

    @Test
    public void secondDownloadAfterTheFirstIsNotRefused() throws Exception {
        // Not forced: the download starts without any dialog click, and runDownloadService waits
        // for that start.
        offer("1.1.0", 2, false);
        TestApp.launch();
        runDownloadService("1.1.0");

        // The app is opened again and finds a newer version still.
        offer("1.2.0", 3, false);
        // Launched again in the same process without a reset, so the first download's state is
        // still present.
        TestApp.launch();
        assertTrue(runDownloadService("1.2.0").isFile());
    }

    @Test
    public void downloadedUpdateIsOfferedForInstallAtTheNextStart() throws Exception {
        offer("1.1.0", 2, false);
        TestApp.launch();
        runDownloadService("1.1.0");

        // The 1.1.0 offer still stands and its APK is already on disk, so this launch prompts to
        // install instead of downloading.
        TestApp.launch();
        TestApp.waitForDialog("更新已就绪").findViewById(R.id.btnPrimary).performClick();
        Intent view = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("/EvvoLia-1.1.0.apk"));
        // The in-app prompt replaces the completion notification, and the same version is not downloaded again.
        NotificationManager nm = (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // 3002 is the notification id that runDownloadService waits on for completion.
        assertNull(shadowOf(nm).getNotification(3002));
        assertNull(shadowOf(TestApp.app()).getNextStartedService());
    }

    private static StubServer offer(String versionName, int versionCode, boolean force) throws Exception {
        StubServer stub = TestApp.stub();
        stub.versionName = versionName;
        stub.versionCode = versionCode;
        stub.forceUpdate = force;
        return stub;
    }

    /** Runs the SilentUpdateService the app started (Robolectric leaves that to the test) until its completion notice. */
    private static File runDownloadService(String versionName) {
        TestApp.waitUntil("download service started", () -> {
            Intent started = shadowOf(TestApp.app()).peekNextStartedService();
            // peekNextStartedService leaves the intent queued, and matching version_name skips a
            // start for another version.
            return started != null && versionName.equals(started.getStringExtra("version_name"));
        });
        Intent intent = shadowOf(TestApp.app()).getNextStartedService();
        // startCommand is given flags 0 and startId 1.
        Robolectric.buildService(SilentUpdateService.class, intent).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The title check matters because a completion notice for an earlier version can still
        // hold id 3002.
        TestApp.waitUntil("completion notification", () -> shadowOf(nm).getNotification(3002) != null
            && shadowOf(nm).getNotification(3002).extras.getString("android.title").contains(versionName));
        File apk = new File(TestApp.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "EvvoLia-" + versionName + ".apk");
        assertTrue(apk.isFile());
        return apk;
    }

    private static void settle() throws InterruptedException {
        // The real sleep lets background threads answer, and the idle then runs what they posted.
        Thread.sleep(200);
        TestApp.idle();
    }
}
