/*
 * Shared helpers for the Robolectric tests. stub() starts the one server and points
 * HostConfig.base at it, so it must run before the app makes requests; launch() calls it first,
 * then grants permissions, marks the network online and builds MainActivity. idle, idleFor and
 * waitUntil drive the main looper's fake clock, and waitUntil also gives real threads time to run.
 * resetProcess runs after each test and works in a fixed order: it cancels the coroutine work of
 * open activities, fragments and singletons, waits for that work to end, drains back-end calls,
 * and only then nulls the singleton fields and flags, so ending work never meets a half-reset app.
 */
package com.evvolia.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaFormat;
import android.os.Looper;
import com.evvolia.app.api.HostConfig;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import stub.StubServer;

/**
 * What the tests share: the stub server for the outside hosts (one per test JVM, since the app builds its HTTP
 * clients once), the device's audio codec, waiting on the main looper, launching the app, and clearing the app's
 * process-wide singletons between tests (Robolectric gives each test a new Application in the same process).
 */
final class TestApp {
    /**
     * Created lazily by stub() and kept for the whole JVM; it is closed only by the shutdown hook,
     * never between tests.
     */
    private static StubServer stub;

    private TestApp() {}

    /**
     * The running stub server, with the app's host setting pointed at it. Also the display: the player page's
     * spinning cover asks for a frame after every frame, so frames come only when the clock moves.
     */
    static synchronized StubServer stub() throws Exception {
        // Set on every call rather than only when the server is created, so each test that reaches
        // stub() runs with the display paused.
        ShadowChoreographer.setPaused(true);
        if (stub == null) {
            stub = new StubServer();
            Runtime.getRuntime().addShutdownHook(new Thread(stub::close));
        }
        // Reassigned on every call, so each test's app sends its requests to this server's base.
        HostConfig.base = stub.base();
        return stub;
    }

    /**
     * The device's part of playback: Robolectric lists no codecs, so a pass-through "audio/raw" decoder is
     * registered (the stub serves 16-bit PCM WAV). Per test: Robolectric resets the codec list after each one.
     */
    static void registerAudioDecoder() {
        String codec = "c2.android.raw.decoder";
        // The advertised capability is audio/raw at 8000 Hz, one channel, software only.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(codec).setIsSoftwareOnly(true)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createAudioFormat("audio/raw", 8000, 1)).build()).build());
        // Input and output buffers are 1 << 16 = 65536 bytes, and the callback copies each input
        // buffer into the output unchanged, which makes this a pass-through decoder.
        ShadowMediaCodec.addDecoder(codec, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs what is due on the main looper, and the next frame (layout and drawing). */
    static void idle() {
        // Moving the clock by 17 ms, rather than only running what is due now, is what lets the
        // paused choreographer produce a frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** Advances the main looper's clock (timers, delayed posts). */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper 10 ms of fake time at a time while other threads work, for at most 30 s real time. */
    static void waitUntil(String what, BooleanSupplier done) {
        // 30_000_000_000 ns is 30 s on the real clock, so the fake clock can move much further
        // than 30 s: it gains 10 ms per round for about 2 ms of real sleep.
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (!done.getAsBoolean()) {
            // fail throws an AssertionError, so a timeout ends the loop and the test.
            if (System.nanoTime() > deadline) fail("timed out waiting for " + what);
            idleFor(10);
            try {
                // The short real sleep gives background threads, such as the HTTP client's, time
                // to make progress between fake-clock steps; without it the loop would only spin.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds, so work posted by the finishing thread, and a
        // frame, run before the caller continues.
        idle();
    }

    /** Waits until the back end has answered every call sent so far, and runs the replies. */
    static void awaitBackEnd() {
        okhttp3.Dispatcher calls = com.evvolia.app.api.ApiClient.INSTANCE.getOkHttpClient().dispatcher();
        // Only the shared client's running calls are polled; the final idle in waitUntil then runs
        // the replies posted to the main looper.
        waitUntil("back-end replies", () -> calls.runningCallsCount() == 0);
    }

    /** Waits until a dialog with this title shows, and returns it. */
    static android.app.Dialog waitForDialog(String title) {
        // A one-element array lets the lambda hand out its result, because captured locals must be
        // effectively final.
        android.app.Dialog[] found = new android.app.Dialog[1];
        waitUntil("dialog " + title, () -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                android.widget.TextView t = d.findViewById(R.id.dialogTitle);
                // Dialogs without a dialogTitle view are skipped, and a later match in the shown
                // list overwrites an earlier one.
                if (t != null && t.getText().toString().equals(title) && d.isShowing()) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the app as the launcher does, with the runtime permissions granted, online. */
    static MainActivity launch() throws Exception {
        stub();
        grantPermissions();
        // Robolectric's default network lacks the internet capability the app checks for.
        android.net.ConnectivityManager cm = app().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // setup() takes the activity through create, start, resume and visible, as a launcher
        // start would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Clears the app's singletons and process-wide flags so the next test starts as a new process would. */
    static void resetProcess() throws Exception {
        // Work the last test started in the app's scopes ends here, while the singletons it reaches for still stand;
        // left running, it would resume in the next test against new ones.
        List<Job> work = new ArrayList<>();
        // Windows left open would lay out and bind again at the next test's first frame, against its new singletons.
        for (Stage stage : Stage.values()) {
            // Every Stage value is asked for, so activities that are paused, stopped or destroyed
            // are covered too.
            for (android.app.Activity open : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                work.add(cancel(LifecycleOwnerKt.getLifecycleScope((LifecycleOwner) open)));
                if (open instanceof FragmentActivity) cancelFragmentWork(((FragmentActivity) open).getSupportFragmentManager(), work);
                android.view.View decor = open.getWindow().peekDecorView();
                // peekDecorView does not create a decor for an activity that never had one, and
                // only an attached decor is removed.
                if (decor != null && decor.isAttachedToWindow()) open.getWindowManager().removeViewImmediate(decor);
            }
        }
        // Calls the last test's timers queued on the shared back-end client would hold up this test's.
        com.evvolia.app.api.ApiClient.INSTANCE.getOkHttpClient().dispatcher().cancelAll();
        // Collected now but nulled only at the end, after the cancelled work has finished.
        List<Field> singletons = new ArrayList<>();
        for (Class<?> c : new Class<?>[] {MusicManager.class, AuthManager.class, FavoriteManager.class,
                DownloadManager.class, MultiThreadDownloader.class, app.ui.PlaylistManager.class,
                app.ui.ListeningStatsManager.class, app.ui.AppUpdateManager.class, app.ui.AutoDownloadManager.class,
                FloatWindowService.class, MediaNotificationService.class}) {
            // A Kotlin companion keeps its static slot either on the class itself or on the nested
            // Companion; companion() gives null when there is none.
            for (Class<?> owner : new Class<?>[] {c, companion(c)}) {
                if (owner == null) continue;
                for (Field f : owner.getDeclaredFields()) {
                    // Only static, non-final fields whose type is exactly the class itself are
                    // treated as the singleton slot.
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        singletons.add(f);
                        Object single = f.get(null);
                        // Scopes are cancelled while the instance is still reachable, so the
                        // cancelled work can still use it as it ends.
                        if (single != null) cancelScopes(single, work);
                    }
                }
            }
        }
        MusicManager music = MusicManager.instance;
        // release() runs while MusicManager.instance is still set, before the wait below.
        if (music != null) music.release();
        // Each job is waited on through waitUntil, which keeps the main looper turning, so
        // cancellation that resumes on the main thread can finish.
        for (Job job : work) waitUntil("the last test's work to end", job::isCompleted);
        // Back-end calls made by the ending work are drained before the singletons go.
        awaitBackEnd();
        // The app's crash handler ends the process; the next test's activity sets it again.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Nulling comes after the waits, so no ending work finds a missing singleton.
        for (Field f : singletons) f.set(null, null);
        // Process-wide flags go back to their starting values; UpdateTest asserts isUpdateRequired
        // after a forced offer.
        MainActivity.autoPlayDone = false;
        MusicManager.isUpdateRequired = false;
        // FileProvider keeps its roots per process; the next test has new folders.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    private static Job cancel(CoroutineScope scope) {
        // getJob throws when the scope's context has no Job; the job is returned so the caller can
        // wait until it completes.
        Job job = JobKt.getJob(scope.getCoroutineContext());
        // A null cause cancels with the default CancellationException.
        job.cancel((java.util.concurrent.CancellationException) null);
        return job;
    }

    /** Cancels the coroutine scopes this singleton keeps in its fields. */
    private static void cancelScopes(Object single, List<Job> work) throws IllegalAccessException {
        for (Field scope : single.getClass().getDeclaredFields()) {
            // Instance fields of a CoroutineScope type are cancelled; static fields and other
            // types are skipped.
            if (Modifier.isStatic(scope.getModifiers()) || !CoroutineScope.class.isAssignableFrom(scope.getType())) continue;
            scope.setAccessible(true);
            work.add(cancel((CoroutineScope) scope.get(single)));
        }
    }

    /** Cancels the lifecycle scopes of these fragments, their views and their child fragments. */
    private static void cancelFragmentWork(FragmentManager fragments, List<Job> work) {
        for (Fragment fragment : fragments.getFragments()) {
            work.add(cancel(LifecycleOwnerKt.getLifecycleScope(fragment)));
            LifecycleOwner view = fragment.getViewLifecycleOwnerLiveData().getValue();
            if (view != null) work.add(cancel(LifecycleOwnerKt.getLifecycleScope(view)));
            // Recursion is limited to added fragments, since an unattached fragment's
            // getChildFragmentManager throws.
            if (fragment.isAdded()) cancelFragmentWork(fragment.getChildFragmentManager(), work);
        }
    }

    private static Class<?> companion(Class<?> c) {
        // "Companion" is the default name Kotlin gives the nested class of a companion object.
        for (Class<?> inner : c.getDeclaredClasses()) if (inner.getSimpleName().equals("Companion")) return inner;
        return null;
    }
}
