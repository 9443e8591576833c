/*
 * Robolectric tests that drive the logged-in profile page and check its effects at three ends: the
 * view state, the app's stored settings and the stub server's request counters. setUp launches the
 * app, takes the stub, logs in and only then looks up the profile fragment, so every test starts
 * on a page that shows a signed-in user. tearDown resets the process after each test. Tests that
 * act through the back end read a counter first and compare against it afterwards, so traffic from
 * logging in never counts. Asynchronous replies are awaited by polling for a toast or a stored
 * value rather than by a single idle.
 */
package com.evvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.ViewIds;
import com.evvolia.app.api.ApiClient;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.Song;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stub.StubServer;

/** The logged-in profile page (page 4): user card, listening time, status, cache settings, announcement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Shared with the running app; counters are keyed as "METHOD path", the same strings the
     * assertions pass to count.
     */
    private StubServer stub;
    private MainActivity activity;
    private ProfileFragment profile;
    /**
     * The user name that AccountTest.logIn returns, which the card's userName view must show.
     */
    private String name;

    @Before
    public void setUp() throws Exception {
        activity = TestApp.launch();
        stub = TestApp.stub();
        name = AccountTest.logIn(activity);
        // Needs the login above to have finished, since the page it returns is the signed-in
        // profile.
        profile = AccountTest.profilePage(activity);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.resetProcess();
    }

    /**
     * The generic return lets callers assign straight to TextView, SeekBar and the like; a wrong
     * type only fails with a ClassCastException at that assignment. requireView throws if the
     * fragment has no view yet.
     */
    private <T extends View> T view(int id) {
        return profile.requireView().findViewById(id);
    }

    /**
     * Builds a Song from the stub's catalogue entry, with cover and audio URLs on the stub's own
     * /cover and /audio paths. The length argument reads the entry's "audio" field when it has one
     * and "duration" otherwise.
     */
    private Song song(String id) {
        com.google.gson.JsonObject s = stub.song(id);
        return new Song(id, s.get("name").getAsString(), s.get("artist").getAsString(), s.get("album").getAsString(),
            stub.base() + "/cover/" + id + ".png", stub.base() + "/audio/" + id + ".wav", s.get(s.has("audio") ? "audio" : "duration").getAsLong(),
            "", false, "", "netease", "", "", "");
    }

    /** Leaves the page and comes back: the page rebuilds on resume. */
    private void revisit() {
        // Passing false jumps without animation, so one idle settles each switch and the profile
        // page passes through pause and resume.
        activity.binding.viewPager.setCurrentItem(3, false);
        TestApp.idle();
        activity.binding.viewPager.setCurrentItem(4, false);
        TestApp.idle();
    }

    @Test
    public void cardShowsTheUserAndAPickedAvatarIsShownAndUploaded() throws Exception {
        assertEquals(name, ((TextView) view(ViewIds.userName)).getText().toString());
        assertEquals("123456", ((TextView) view(ViewIds.userEmail)).getText().toString());

        // Baseline taken before the pick, so the later check demands exactly one new upload
        // whatever was sent before.
        long uploads = stub.count("POST /api/auth/avatar");
        pickAvatar();
        // The toast marks that the upload's reply was handled; a single idle would not wait for
        // the network round trip.
        TestApp.waitUntil("avatar uploaded", () -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(uploads + 1, stub.count("POST /api/auth/avatar"));
        // The picked image was a PNG, so a WebP data URI here shows the page re-encoded it before
        // storing it as the user's avatar.
        assertTrue(AuthManager.getInstance().getCurrentUser().getAvatar().startsWith("data:image/webp;base64,"));
        assertNotNull(((ImageView) view(ViewIds.userAvatar)).getDrawable());
    }

    /** The upload's reply comes after the system closed the screen left in the background: the avatar is still stored. */
    @Test
    public void avatarReplyAfterTheScreenIsClosedIsStillStored() throws Exception {
        // A second, separate activity is built so it can be destroyed while the upload is in
        // flight; the one from setUp is left alone.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        profile = AccountTest.profilePage(activity);
        pickAvatar();
        // Walks the lifecycle in the order the system would before the reply arrives, so handling
        // the reply must not need this screen.
        screen.pause().stop().destroy();
        TestApp.waitUntil("avatar uploaded", () -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AuthManager.getInstance().getCurrentUser().getAvatar().startsWith("data:image/webp;base64,"));
    }

    /** Picks an image in the system picker from the avatar; the page then uploads it. */
    private void pickAvatar() {
        // A 300×200 image compressed as PNG; the quality of 100 has no effect on PNG output, which
        // is lossless.
        Bitmap picked = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/picked/1");
        // Robolectric's content resolver returns these PNG bytes when the page opens the URI the
        // picker hands back.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        view(ViewIds.userAvatar).performClick();
        // Clicking the avatar starts the picker for a result; the test answers that same intent
        // with RESULT_OK and the URI, as the system picker would.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void playingRaisesTheListeningTimeShownAndReachesTheBackEnd() {
        TestApp.registerAudioDecoder();
        TextView shown = view(ViewIds.statsListeningTime);
        // Time shows as minutes:seconds; "2:05" elsewhere stands for 125 000 ms.
        assertEquals("0:00", shown.getText().toString());
        MusicManager music = MusicManager.getInstance();
        // A 30 s file (1004's preview): a longer one can stall ExoPlayer here, as Robolectric's AudioTrack takes
        // data at once. The total counts wall-clock time, so a few fake seconds give about one real second.
        music.setPlaylistWithTarget(Collections.singletonList(song("1004")), 0, "1004", "Paper Boats");
        music.playSongAt(activity, 0);
        String userId = AuthManager.getInstance().getCurrentUser().getUserId();
        // Null means the stub has no total for this user yet; the wait ends once at least 1000 ms
        // has been uploaded.
        TestApp.waitUntil("total uploaded", () -> stub.listeningMs(userId) != null && stub.listeningMs(userId) >= 1000);
        // Gives the page a further second to refresh the displayed total.
        TestApp.idleFor(1000);
        String later = ((TextView) view(ViewIds.statsListeningTime)).getText().toString();
        // A text comparison matches the numeric order while both values have the same m:ss width,
        // for example "0:03" after "0:01"; the failure message prints the shown text.
        assertTrue(later, later.compareTo("0:01") >= 0);
    }

    @Test
    public void customStatusIsSavedAndShown() {
        view(ViewIds.statsActiveStatus).performClick();
        // Clicking the status opens an AlertDialog whose custom view is the EditText filled in
        // below.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("写代码中");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // The positive button saves to the "evvolia_settings" preferences under "custom_status"; a
        // null default makes a missing save fail.
        assertEquals("写代码中", activity.getSharedPreferences("evvolia_settings", Context.MODE_PRIVATE).getString("custom_status", null));
        // Rebuilding the page makes the shown status come from the stored value, not from the
        // dialog's immediate update.
        revisit();
        assertEquals("写代码中", ((TextView) view(ViewIds.statsActiveStatus)).getText().toString());
        assertEquals(View.VISIBLE, view(ViewIds.statusDot).getVisibility());
    }

    @Test
    public void seekBarStoresTheCacheCountAndTheCacheManagerOpens() {
        // Three local favourites; after the page rebuilds, the seek bar's maximum is expected to
        // equal that count.
        for (String id : new String[] {"1001", "1002", "1003"}) FavoriteManager.getInstance().addToLocalFavorites(song(id));
        revisit();
        SeekBar bar = view(ViewIds.cacheCountSeekBar);
        assertEquals(3, bar.getMax());
        // The listener is driven by hand around setProgress, start then stop, the way a drag
        // reaches it; the stored value is checked only after onStopTrackingTouch.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(2);
        listener.onStopTrackingTouch(bar);
        assertEquals("缓存歌曲数目: 2", ((TextView) view(ViewIds.cacheCountText)).getText().toString());
        // A default of 0 makes a missing key fail rather than pass.
        assertEquals(2, activity.getSharedPreferences("evvolia_settings", Context.MODE_PRIVATE).getInt("cache_count", 0));

        view(ViewIds.storageInfoText).performClick();
        TestApp.idle();
        // The cache manager opens inside the profile's own child fragmentContainer, not as a new
        // activity.
        assertTrue(profile.getChildFragmentManager().findFragmentById(ViewIds.fragmentContainer) instanceof CacheManagerFragment);
    }

    /** Rows scrolled out of sight are bound again to other songs: the selection stays the user's own. */
    @Test
    public void cacheSelectionSurvivesScrollingTheList() throws Exception {
        // Writes a three-byte file at the path DownloadManager computes for each song;
        // isSongDownloaded then reports it as cached, so presence of the file is what counts.
        DownloadManager downloads = DownloadManager.getInstance();
        for (int i = 1; i <= 20; i++) {
            // Twenty rows, ids c1 to c20, are enough for the list to scroll row 0 out of sight and
            // recycle its holder.
            Song cached = new Song("c" + i, "缓存歌曲" + i, "歌手", "", "", "", 200, "", false, "", "netease", "", "", "");
            java.nio.file.Files.write(downloads.getSongFilePath(cached).toPath(), new byte[] {1, 2, 3});
            assertTrue(downloads.isSongDownloaded(cached));
        }
        view(ViewIds.storageInfoText).performClick();
        TestApp.idle();
        CacheManagerFragment screen = (CacheManagerFragment) profile.getChildFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        RecyclerView list = screen.binding.cacheRecyclerView;
        // Selects the first row, which the final assertion expects to hold the song named 缓存歌曲1.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.checkBox).performClick();
        // One row height per step: twenty steps down then twenty back, idling after each so
        // holders are recycled and bound to other positions.
        int step = list.getChildAt(0).getHeight();
        for (int dy : new int[] {step, -step}) {
            for (int i = 0; i < 20; i++) {
                list.scrollBy(0, dy);
                TestApp.idle();
            }
        }
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.checkBox)).isChecked());
        // selectedSongs is read as a plain collection; exactly one name left means no recycled
        // checkbox state spread to other songs.
        assertEquals(Collections.singletonList("缓存歌曲1"), names((Collection<?>) screen.cacheAdapter.selectedSongs));
    }

    /**
     * Casts every element to Song, so anything else in the collection throws ClassCastException.
     */
    private static List<String> names(Collection<?> songs) {
        List<String> names = new ArrayList<>();
        for (Object s : songs) names.add(((Song) s).getName());
        return names;
    }

    @Test
    public void announcementButtonShowsTheServersAnnouncement() {
        // The stub's announcement text is shared state; it is restored in finally so later tests
        // see it even if the wait times out.
        String before = stub.announcementContent;
        // The nanoTime suffix makes the text unique, so no dialog from an earlier load can satisfy
        // the wait.
        stub.announcementContent = "今晚维护 " + System.nanoTime();
        try {
            view(ViewIds.viewAnnouncementButton).performClick();
            // text returns null for a missing or non-text message view, so equals is false and the
            // wait keeps polling.
            TestApp.waitUntil("announcement", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && stub.announcementContent.equals(text(ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogMessage))));
        } finally {
            stub.announcementContent = before;
        }
    }

    /** A start while logged in must fetch the back end's total (nothing reads the stored one back). */
    @Test
    public void listeningTimeComesBackFromTheBackEndAfterARestart() throws Exception {
        String userId = AuthManager.getInstance().getCurrentUser().getUserId();
        // Sent synchronously through the app's own API client, so the back end holds 125 000 ms
        // before the process is reset.
        ApiClient.INSTANCE.getAuthApi().uploadListeningStats(new AuthApi.ListeningStatsRequest(userId, 125_000L)).execute();
        TestApp.resetProcess();
        activity = TestApp.launch();
        profile = AccountTest.profilePage(activity);
        // 125 000 ms is 125 s, that is 2 min 5 s, shown as "2:05" only if the restarted page
        // fetched the total.
        TestApp.waitUntil("total shown", () -> "2:05".equals(text(view(ViewIds.statsListeningTime))));
    }

    @Test
    public void reinstallDownloadsTheLatestVersionAndInstallsIt() {
        view(ViewIds.reinstallButton).performClick();
        // Confirms the reinstall dialog, which starts the download.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive).performClick();
        TestApp.waitUntil("install", () -> {
            // peek leaves the intent queued, so getNextStartedActivity below still returns it.
            Intent next = shadowOf(TestApp.app()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name carries the stub's versionName: a versionName of V gives a URI ending in
        // "/EvvoLia-V.apk".
        assertTrue(install.getData().toString().endsWith("/EvvoLia-" + stub.versionName + ".apk"));
    }

    private static String text(View view) {
        // instanceof is false for null, so a missing view also yields null.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
