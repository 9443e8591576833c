/*
 * Plays a three-song queue of stub songs through MusicManager and ExoPlayer under Robolectric. The
 * tests check the queue index, pause and resume, wrap-around, loop modes, url recovery, swapping a
 * preview for its full version, and the media notification service. setUp registers the audio
 * decoder, launches the activity and builds the queue from the stub's catalogue. playAt hands the
 * queue to MusicManager, starts an index and polls until that song plays. DeviceAudioTrack is a
 * shadow whose play head follows the clock. Several tests count stub requests before and after an
 * action, to prove that a request went out or that a late answer was ignored.
 */
package com.evvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.View;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import app.ui.PlayMode;
import app.ui.PlayerListener;
import com.evvolia.app.databinding.PlayerPageContentBinding;
import com.evvolia.app.model.Song;
import java.util.ArrayList;
import java.util.List;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import stub.StubServer;

/** The queue, play/pause, next/previous, loop modes, URL recovery and the media notification. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private StubServer stub;
    private MainActivity activity;
    private MusicManager music;
    /**
     * The test's own queue. Tests replace entries in it before handing it to MusicManager.
     */
    private final List<Song> queue = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestApp.registerAudioDecoder();
        activity = TestApp.launch();
        stub = TestApp.stub();
        music = MusicManager.getInstance();
        // Each song's url is the stub's wav for its id.
        for (String id : new String[] {"1001", "1002", "1003"}) queue.add(song(id, stub.base() + "/audio/" + id + ".wav"));
    }

    /**
     * Robolectric's AudioTrack counts every byte written as played, so ExoPlayer's renderer eats all that is loaded
     * and stalls (a song longer than the 50 s buffer never ends). Here, as on a device, the play head moves with the
     * clock while the track plays.
     */
    @Implements(AudioTrack.class)
    public static class DeviceAudioTrack extends ShadowAudioTrack {
        @RealObject private AudioTrack track;
        private long played;
        private long last = -1;

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            // Frames advance by the elapsed milliseconds times the sample rate over 1000. At 44100
            // Hz, 20 ms adds 882 frames.
            long now = SystemClock.uptimeMillis();
            // last is -1 until the first call, so that call only sets the time mark. Time spent
            // paused is not counted.
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && last >= 0) {
                played += (now - last) * track.getSampleRate() / 1000;
            }
            last = now;
            // Capped at the count the base shadow reports, so the head never passes what has been
            // written.
            played = Math.min(played, super.getPlaybackHeadPosition());
            return (int) played;
        }
    }

    @After
    public void tearDown() throws Exception {
        TestApp.resetProcess();
    }

    private Song song(String id, String url) {
        // The cover defaults to the stub's png for the id.
        return song(id, url, stub.base() + "/cover/" + id + ".png");
    }

    private Song song(String id, String url, String cover) {
        com.google.gson.JsonObject s = stub.song(id);
        // Name, artist, album and duration come from the stub's catalogue, so they match what the
        // stub serves.
        return new Song(id, s.get("name").getAsString(), s.get("artist").getAsString(), s.get("album").getAsString(),
            cover, url, s.get("duration").getAsLong(), "", false, "", "netease", "", "", "");
    }

    /** Starts the queue at the given index and waits until the player plays. */
    private ExoPlayer playAt(int index) {
        // The queue must be set first, because playSongAt plays by index into it.
        music.setPlaylistWithTarget(queue, index, queue.get(index).getId(), queue.get(index).getName());
        music.playSongAt(activity, index);
        return waitPlaying(queue.get(index));
    }

    private ExoPlayer waitPlaying(Song song) {
        // Both playing and a matching current id are required, since during a switch the previous
        // song can still be playing.
        TestApp.waitUntil(song.getName() + " playing", () -> music.exoPlayer != null && music.exoPlayer.isPlaying()
            && music.currentSong != null && music.currentSong.getId().equals(song.getId()));
        return music.exoPlayer;
    }

    @Test
    public void playsTheChosenSongOfTheQueue() {
        ExoPlayer player = playAt(1);
        // The media item's uri shows which url was actually loaded.
        assertEquals(queue.get(1).getUrl(), player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(music.isPlaying);
        assertEquals(1, music.getCurrentIndex());
    }

    @Test
    public void pauseThenPlayResumes() {
        ExoPlayer player = playAt(0);
        music.pause();
        TestApp.waitUntil("paused", () -> !music.isPlaying);
        assertFalse(player.getPlayWhenReady());
        // Position at the pause. Resuming must move past it on the same player rather than start
        // again.
        long at = player.getCurrentPosition();
        music.play();
        TestApp.waitUntil("resumed", () -> music.isPlaying && player.getCurrentPosition() > at);
        assertSame(player, music.exoPlayer);
    }

    @Test
    public void nextAndPreviousWrapAround() {
        playAt(2);
        // Next from the last index wraps to 0, and previous from 0 wraps back to 2.
        music.playNext(activity);
        waitPlaying(queue.get(0));
        assertEquals(0, music.getCurrentIndex());
        music.playPrevious(activity);
        waitPlaying(queue.get(2));
        assertEquals(2, music.getCurrentIndex());
    }

    @Test
    public void endOfTrackFollowsTheLoopMode() {
        playAt(0);
        // Seeking 500 ms before the end lets the track finish quickly. In the starting mode, the
        // end moves on to the next song.
        music.seekTo(music.getDuration() - 500);
        waitPlaying(queue.get(1));
        ExoPlayer player = music.exoPlayer;
        // toggleLoopMode returns the new mode, and the first toggle gives ONE.
        assertEquals(PlayMode.ONE, music.toggleLoopMode());
        music.seekTo(music.getDuration() - 500);
        // In ONE mode the end restarts the same song on the same player, back near position 0.
        TestApp.waitUntil("replay", () -> player.isPlaying() && player.getCurrentPosition() < 1000);
        assertSame(player, music.exoPlayer);
        assertEquals(queue.get(1), music.currentSong);
    }

    @Test
    public void deadUrlIsReplacedByAFreshOneFromTheStub() {
        // The expired url fails on the stub, so the app must look up a new one for 1002.
        queue.set(1, song("1002", stub.base() + "/audio/expired-1002.wav"));
        long lookups = stub.count("GET /www.yinyueku.cn/api.php?types=url");
        ExoPlayer player = playAt(1);
        assertEquals(stub.base() + "/audio/1002.wav", player.getCurrentMediaItem().localConfiguration.uri.toString());
        // Exactly one url lookup was made for the recovery.
        assertEquals(lookups + 1, stub.count("GET /www.yinyueku.cn/api.php?types=url"));
    }

    @Test
    public void notificationShowsTheSongAndItsActionsReachThePlayer() {
        // The next song's cover link is dead: its notification shows no cover, not the last song's.
        queue.set(1, song("1002", queue.get(1).getUrl(), stub.base() + "/gone.example/1002.png"));
        playAt(0);
        // Waits for the app to start the service once playback runs, then runs it by hand.
        ServiceController<MediaNotificationService> service = startedNotificationService();
        TestApp.waitUntil("notification", () -> title().equals(queue.get(0).getName()));
        // The first song's cover loads, so its notification gets a large icon.
        TestApp.waitUntil("cover", () -> notification().getLargeIcon() != null);
        Notification shown = notification();
        assertTrue(hasAction(shown, "上一首") && hasAction(shown, "停止"));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
            shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // The action's intent reaches the running service as a new start command; start ids 2 and
        // 3 follow the 1 used at start.
        service.withIntent(action(shown, "暂停")).startCommand(0, 2);
        TestApp.waitUntil("paused", () -> !music.isPlaying);
        // Once paused, the pause action is replaced by a play action.
        TestApp.waitUntil("play action", () -> hasAction(notification(), "播放"));

        service.withIntent(action(notification(), "下一首")).startCommand(0, 3);
        waitPlaying(queue.get(1));
        TestApp.waitUntil("next title", () -> title().equals(queue.get(1).getName()));
        // The dead cover leaves no large icon, so an icon carried over from the first song fails
        // this.
        assertNull(notification().getLargeIcon());
    }

    @Test
    public void destroyedNotificationServicePostsNoLateCover() throws Exception {
        playAt(0);
        ServiceController<MediaNotificationService> service = startedNotificationService();
        // The service shows the song and starts loading its cover, and is destroyed before the cover comes.
        music.updateNotification();
        // serviceScope is private, so reflection reaches its Job to watch the cover load running
        // as its child.
        java.lang.reflect.Field scope = MediaNotificationService.class.getDeclaredField("serviceScope");
        scope.setAccessible(true);
        Job work = JobKt.getJob(((CoroutineScope) scope.get(service.get())).getCoroutineContext());
        service.destroy();
        // With no child job left the load has ended, so any notification it posted late would be
        // found below.
        TestApp.waitUntil("the cover load to end", () -> !work.getChildren().iterator().hasNext());
        // No notification remains after the destroy, and the ended cover load did not post one
        // back.
        assertNull(notification());
    }

    @Test
    public void urlLookupEndsTheLoadingState() {
        // Songs without a url: one the url lookup finds, and one it does not know.
        queue.set(1, song("1002", ""));
        // An id the stub's url lookup does not know.
        queue.set(2, new Song("9999", "Lost Song", "Nobody", "", "", "", 200L, "", false, "", "netease", "", "", ""));
        PlayerPageContentBinding page =
            ((MusicPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("f0")).binding.currentPage;
        music.setPlaylistWithTarget(queue, 1, "1002", queue.get(1).getName());
        music.playSongAt(activity, 1);
        // The loading text shows as soon as playSongAt returns, while the url is looked up.
        assertEquals(View.VISIBLE, page.loadingText.getVisibility());
        waitPlaying(queue.get(1));
        assertEquals(View.GONE, page.loadingText.getVisibility());
        assertEquals(View.VISIBLE, page.songNameText.getVisibility());

        music.playNext(activity);
        assertEquals(View.VISIBLE, page.loadingText.getVisibility());
        // The lookup for the unknown song fails with a toast naming it, and the loading text is
        // hidden again.
        TestApp.waitUntil("error toast", () -> "获取播放链接失败: Lost Song".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page.loadingText.getVisibility());
    }

    /** Once the stub has seen the late request, the player plays on for 5 s of the test clock and is not replaced. */
    private void keepsPlayingAfter(ExoPlayer player, String request, long before) {
        // before is a count taken earlier, so passing it shows that the late request has at least
        // reached the stub.
        TestApp.waitUntil(request, () -> stub.count(request) > before);
        long at = player.getCurrentPosition();
        // Ends early if the player is replaced, so the assertSame below reports that instead of a
        // timeout.
        TestApp.waitUntil("5 s more", () -> music.exoPlayer != player || player.getCurrentPosition() > at + 5000);
        assertSame(player, music.exoPlayer);
    }

    @Test
    public void urlFoundAfterASkipIsNotPlayed() {
        queue.set(1, song("1002", ""));
        long lookups = stub.count("GET /www.yinyueku.cn/api.php?types=url");
        music.setPlaylistWithTarget(queue, 1, "1002", queue.get(1).getName());
        music.playSongAt(activity, 1);
        // The user picks another song before the first one's url has come back.
        music.playSongAt(activity, 2);
        // Song 2 has a url, so it plays at once while the lookup for song 1 is still out.
        ExoPlayer player = waitPlaying(queue.get(2));
        keepsPlayingAfter(player, "GET /www.yinyueku.cn/api.php?types=url", lookups);
        assertEquals(queue.get(2), music.currentSong);
    }

    @Test
    public void fullVersionFoundAfterASkipIsNotSwitchedIn() {
        // The stub marks 1005 as a Netease song so its length can be checked. The finally sets it
        // back to kuwo for the other tests.
        stub.song("1005").addProperty("source", "netease");
        try {
            queue.set(0, song("1004", stub.base() + "/audio/1004.wav"));
            // The user skips the preview as it starts, while its full version is still being searched for.
            music.listeners.add(new PlayerListener() {
                // Skips to the next song as soon as the song at index 0 starts.
                @Override public void onSongStarted(Song song) { if (music.getCurrentIndex() == 0) music.playNext(activity); }
                @Override public void onAutoNextPending() {}
                @Override public void onLoadingChanged(String message, boolean isLoading) {}
                @Override public void onPaused() {}
                @Override public void onPlaybackStopped() {}
                @Override public void onProgressChanged(int positionMs, int durationMs) {}
                @Override public void onQueueChanged(List<Song> songs) {}
                @Override public void onStateChanged(PlayMode mode) {}
                @Override public void onError(String errorMessage) {}
            });
            // Counts the detail requests for 1005, the candidate full version of 1004.
            long details = stub.count("GET /music.163.com/api/song/detail?id=1005");
            music.setPlaylistWithTarget(queue, 0, "1004", queue.get(0).getName());
            music.playSongAt(activity, 0);
            ExoPlayer player = waitPlaying(queue.get(1));
            keepsPlayingAfter(player, "GET /music.163.com/api/song/detail?id=1005", details);
        } finally {
            stub.song("1005").addProperty("source", "kuwo");
        }
        assertEquals(queue.get(1), music.currentSong);
        // The queue is unchanged, so the full version was not swapped in after the skip.
        assertEquals(queue, music.playlist);
    }

    @Test
    public void previewIsSwappedForTheFullVersion() {
        // The app checks a candidate's length with Netease's song detail, so the full version is a Netease song here.
        stub.song("1005").addProperty("source", "netease");
        try {
            queue.set(0, song("1004", stub.base() + "/audio/1004.wav"));
            playAt(0);
            // 1004 is a preview; the app finds 1005 as its full version and switches playback to
            // it.
            TestApp.waitUntil("full version", () -> music.currentSong.getId().equals("1005") && music.isPlaying);
        } finally {
            stub.song("1005").addProperty("source", "kuwo");
        }
        // The duration is now about 190 s, within 1 s, which is the full version's length.
        assertEquals(190_000, music.getDuration(), 1000);
        // The full version sits at index 1 of the playlist and is the current song.
        assertEquals("1005", music.playlist.get(1).getId());
        assertEquals(1, music.getCurrentIndex());
    }

    /** Robolectric records a started service without running it: it is run here as the system would. */
    private ServiceController<MediaNotificationService> startedNotificationService() {
        // A one-element array so the lambda can store the intent it finds.
        Intent[] started = {null};
        TestApp.waitUntil("notification service started", () -> {
            // getNextStartedService removes each recorded start as it returns it, so starts of
            // other services are passed over while polling.
            Intent next = shadowOf(TestApp.app()).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(MediaNotificationService.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // create plus a first startCommand with start id 1 runs the service as the system would.
        return Robolectric.buildService(MediaNotificationService.class, started[0]).create().startCommand(0, 1);
    }

    private Notification notification() {
        // Reads the notification posted under id 1, or null when none is shown.
        return shadowOf(TestApp.app().getSystemService(NotificationManager.class)).getNotification(1);
    }

    private String title() {
        Notification n = notification();
        // Gives an empty string when nothing is posted, so polling title() does not throw.
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static boolean hasAction(Notification n, String title) {
        for (Notification.Action a : n.actions) if (a.title.toString().equals(title)) return true;
        return false;
    }

    private static Intent action(Notification n, String title) {
        // Unwraps the action's PendingIntent to the intent it holds, so the test can send that
        // intent to the service.
        for (Notification.Action a : n.actions) if (a.title.toString().equals(title)) return shadowOf(a.actionIntent).getSavedIntent();
        throw new AssertionError("no action " + title);
    }
}
