/*
 * Drives the player page through a two-song queue served by the stub. The shared MusicManager
 * singleton is used both to act (set the queue, play, seek) and to check state, while the page's
 * bindings and fields show the result. Setup finds page 0, starts the first song and waits until
 * it really plays. Every test then works from that state. Teardown clears the downed lyric hosts
 * and resets the process, so no singleton state carries over. Asynchronous loading, the
 * clock-driven play head and coroutine work are let settle through TestApp.waitUntil, idle and
 * idleFor before each assertion.
 */
package com.evvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.lyrics2.LyricLine;
import app.ui.ColorResources;
import app.ui.DrawableResources;
import app.ui.PlayMode;
import com.evvolia.app.databinding.PlayerPageContentBinding;
import com.evvolia.app.model.Song;
import java.util.Arrays;
import java.util.List;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import stub.LyricHosts;
import stub.StubServer;

/**
 * Page 0 with a stub song playing: now playing, the buttons, the swipe, the lyrics with their
 * highlight, tap-to-seek and offset dialog, and the floating lyrics window. A phone-sized screen: on Robolectric's
 * default 470dp the controls leave the lyric list no height. The play head moves with the clock (PlaybackTest's shadow).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PlayerPageTest {
    private MainActivity activity;
    private MusicPlayerFragment page;
    /**
     * The binding of the song now shown inside the page, as distinct from the page binding's
     * previewPage, which the swipe test reads mid-drag.
     */
    private PlayerPageContentBinding current;
    private MusicManager music;

    @Before
    public void playStubSongs() throws Exception {
        // Registered before anything plays, so the stub's audio can be decoded once playback
        // starts.
        TestApp.registerAudioDecoder();
        activity = TestApp.launch();
        // ViewPager2's fragment adapter tags its fragments "f" plus the position, so "f0" is page
        // 0. The assignment inside the condition repeats until the fragment exists.
        TestApp.waitUntil("page 0", () -> (page = (MusicPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("f0")) != null);
        current = page.binding.currentPage;
        music = MusicManager.getInstance();
        StubServer stub = TestApp.stub();
        // Index 0 is made current in the queue and then started. The wait requires isPlaying and a
        // current id of 1001.
        music.setPlaylist(Arrays.asList(song(stub, "1001"), song(stub, "1002")), 0);
        music.playSongAt(activity, 0);
        TestApp.waitUntil("1001 playing", () -> playing("1001"));
    }

    @After
    public void reset() throws Exception {
        // Tests that mark lyric hosts as down add to this static collection, so it has to be
        // emptied before the next test.
        LyricHosts.down.clear();
        TestApp.resetProcess();
    }

    /**
     * Takes its cover and audio URLs from the stub base and passes an empty lyric, so the page has
     * to fetch the lyric itself.
     */
    private static Song song(StubServer stub, String id) {
        return song(stub, id, stub.base() + "/cover/" + id + ".png", "");
    }

    private static Song song(StubServer stub, String id, String cover, String lyric) {
        // Name, artist, album and duration come from the stub's catalogue entry. The id is passed
        // both first and last.
        com.google.gson.JsonObject s = stub.song(id);
        return new Song(id, s.get("name").getAsString(), s.get("artist").getAsString(), s.get("album").getAsString(),
            cover, stub.base() + "/audio/" + id + ".wav", s.get("duration").getAsLong(),
            lyric, false, "", "netease", "", "", id);
    }

    private boolean playing(String id) {
        // Checks currentSong for null before reading its id, because it can be null while the song
        // is switching.
        return music.isPlaying && music.currentSong != null && music.currentSong.getId().equals(id);
    }

    private static int iconOf(ImageView view) {
        // Uses the resource id that Robolectric's shadow recorded for the drawable, so icons
        // compare directly against DrawableResources ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void waitForLyrics() throws InterruptedException {
        RecyclerView list = current.lyricRecyclerView;
        // Waits for five parsed lines, a visible list and a bound row 2. Tests click and inspect
        // that holder, and findViewHolderForAdapterPosition returns null until the row is laid
        // out.
        TestApp.waitUntil("lyric rows", () -> page.lyricLines.size() == 5 && list.getVisibility() == View.VISIBLE
            && list.findViewHolderForAdapterPosition(2) != null);
    }

    private TextView lyricRow(int index) {
        // Needs the row to be laid out, because a null holder makes this cast chain throw.
        return ((app.song.adapter.LyricViewHolder) current.lyricRecyclerView.findViewHolderForAdapterPosition(index)).lyricText;
    }

    @Test
    public void showsTitleArtistAndTime() throws Exception {
        // Elapsed time reading 0:02 shows the clock moves the play head. The total of 3:04 matches
        // the seek bar max of 184000 ms.
        TestApp.waitUntil("two seconds played", () -> current.currentTimeText.getText().toString().equals("0:02"));
        assertEquals("星河漫步", current.songNameText.getText().toString());
        assertEquals("林夏", current.artistText.getText().toString());
        assertEquals("3:04", current.totalTimeText.getText().toString());
        assertEquals(184_000, current.seekBar.getMax());
        assertEquals(DrawableResources.ic_pause, iconOf(current.playPauseButton));
    }

    @Test
    public void playPauseAndLoopButtonsDriveThePlayer() throws Exception {
        // The first click pauses. Both the manager's flag and ExoPlayer's playWhenReady turn
        // false, and the icon switches to play.
        current.playPauseButton.performClick();
        TestApp.idle();
        assertFalse(music.isPlaying);
        assertFalse(music.exoPlayer.getPlayWhenReady());
        assertEquals(DrawableResources.ic_play, iconOf(current.playPauseButton));

        current.playPauseButton.performClick();
        TestApp.waitUntil("playing again", () -> playing("1001"));
        assertEquals(DrawableResources.ic_pause, iconOf(current.playPauseButton));

        // One loop click moves the mode to ONE, shows a toast and tints the button with the accent
        // colour.
        current.loopButton.performClick();
        assertEquals(PlayMode.ONE, music.loopMode);
        assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getColor(ColorResources.accent), current.loopButton.getImageTintList().getDefaultColor());
    }

    @Test
    public void swipeUpPlaysTheNextSong() throws Exception {
        View root = page.binding.getRoot();
        // The swipe listener sits on the page root and is fed synthetic events: down at y 400, a
        // move to y 100 (300 px upward), then up.
        View.OnTouchListener swipe = shadowOf(root).getOnTouchListener();
        swipe.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        swipe.onTouch(root, MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        assertEquals("Morning Light", page.binding.previewPage.songNameText.getText().toString());
        // Releasing finishes the swipe, and the queue advances to index 1.
        swipe.onTouch(root, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0));
        TestApp.waitUntil("1002 playing", () -> playing("1002"));
        assertEquals(1, music.getCurrentIndex());
        assertEquals("Morning Light", current.songNameText.getText().toString());
    }

    @Test
    public void lyricsHighlightTheCurrentLineAndATapSeeksThere() throws Exception {
        waitForLyrics();
        // Pausing keeps the moving play head from carrying the highlight past the line under test.
        current.playPauseButton.performClick();
        TestApp.idle();
        LyricLine line = page.lyricLines.get(2);
        assertEquals("我们沿着星光走", line.text);

        // Clicking row 2 seeks exactly to that line's start time. The adapter then marks it as
        // current and draws it larger than row 1.
        current.lyricRecyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestApp.idleFor(100);
        assertEquals(line.time, music.exoPlayer.getCurrentPosition());
        assertEquals(2, page.getLyricAdapter().currentIndex);
        assertTrue(lyricRow(2).getTextSize() > lyricRow(1).getTextSize());

        // Word by word: a seek within the line redraws it with the words sung so far
        music.seekTo((int) line.words.get(3).startMs);
        TestApp.idleFor(100);
        Spanned text = (Spanned) lyricRow(2).getText();
        // Takes the spans over the first character and checks the last of them. After the seek
        // onto the fourth word, the first word counts as sung.
        ForegroundColorSpan[] firstWord = text.getSpans(0, 1, ForegroundColorSpan.class);
        assertEquals("sung colour", -16337196, firstWord[firstWord.length - 1].getForegroundColor());
    }

    @Test
    public void offsetDialogShiftsTheHighlight() throws Exception {
        waitForLyrics();
        current.playPauseButton.performClick();
        // Pauses and clicks row 2, so the highlight is parked on it before the offset changes.
        current.lyricRecyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestApp.idleFor(100);
        assertEquals(2, page.getLyricAdapter().currentIndex);

        // A long press on the lyric list opens the offset dialog.
        current.lyricRecyclerView.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's slider is reached by walking its view tree, not by an id.
        SeekBar slider = findSeekBar((ViewGroup) dialog.getWindow().getDecorView());
        // Ten left-key presses drive the slider to progress 0. Once confirmed, this becomes -2000
        // ms in lyricDelayMs, and the toast reports -2.0s.
        for (int i = 0; i < 10; i++) slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0, slider.getProgress());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleFor(100);
        assertEquals(-2000L, page.lyricDelayMs);
        assertEquals("已设置偏移 -2.0s", ShadowToast.getTextOfLatestToast());

        // The same position now shows the line before
        music.seekTo((int) page.lyricLines.get(2).time);
        TestApp.idleFor(100);
        assertEquals(1, page.getLyricAdapter().currentIndex);
    }

    @Test
    public void lyricFallsBackToTheCatalogueAndEndsInNoLyricsAfterTwoRetries() throws Exception {
        StubServer stub = TestApp.stub();
        // Every external lyric host listed is marked down, so the only source left is the stub's
        // catalogue.
        LyricHosts.down.addAll(List.of("interface.music.163.com", "u.y.qq.com", "mobilecdn.kugou.com", "lyrics.kugou.com", "lrclib.net"));
        // A made-up song 2001 with an empty cover and lyric that reuses 1002's audio. Its lyric
        // lookup is expected to fail.
        Song unknown = new Song("2001", "无名之歌", "佚名", "", "", stub.base() + "/audio/1002.wav", 200, "", false, "", "netease", "", "", "2001");
        music.setPlaylist(Arrays.asList(song(stub, "1001"), song(stub, "1003"), unknown), 1);
        music.playSongAt(activity, 1);
        // 1003's catalogue lyric has four lines, and the second is the known text.
        TestApp.waitUntil("catalogue lyric", () -> page.lyricLines.size() == 4 && page.lyricLines.get(1).text.equals("雨停在街角"));
        // The lyric is stored on the queued song in place: the queue keeps its position
        assertEquals(1, music.getCurrentIndex());
        assertTrue(music.playlist.get(1).getLyric().contains("雨停在街角"));

        // Lyric requests for 2001 are counted from here. One try plus two retries makes three, and
        // the later 5 s idle proves no fourth request follows.
        long before = lyricRequests(stub, "2001");
        music.playNext(activity);
        TestApp.waitUntil("two retries", () -> lyricRequests(stub, "2001") == before + 3);
        TestApp.idleFor(5000);
        assertEquals(before + 3, lyricRequests(stub, "2001"));
        // The loading text then shows the no-lyrics message, and the list is hidden as INVISIBLE,
        // not GONE.
        assertEquals("暂无歌词", current.loadingLyricText.getText().toString());
        assertEquals(View.INVISIBLE, current.lyricRecyclerView.getVisibility());
    }

    /** After a word-by-word lyric, a song with its own lyric text takes its line-level result. */
    @Test
    public void nextSongsLineLevelLyricReplacesAWordByWordOne() throws Exception {
        waitForLyrics();
        // 1001's lyric loaded in setup is word by word.
        assertTrue(page.getLyricWordByWord());
        StubServer stub = TestApp.stub();
        // Only three hosts are marked down here.
        LyricHosts.down.addAll(List.of("interface.music.163.com", "u.y.qq.com", "mobilecdn.kugou.com"));
        // Song 1003 carries the catalogue's lyric text itself.
        Song withLyric = song(stub, "1003", stub.base() + "/cover/1003.png", stub.song("1003").get("lyric").getAsString());
        music.setPlaylist(Arrays.asList(song(stub, "1001"), withLyric), 0);
        music.playSongAt(activity, 1);
        // Waits for 1003 to appear in the page's set of successful lookups. After that the
        // word-by-word flag must be off, and the lines must be 1003's four.
        TestApp.waitUntil("1003's lyric", () -> page.getLddcSucceededIds().contains("1003"));
        assertFalse(page.getLyricWordByWord());
        assertEquals(4, page.lyricLines.size());
        assertEquals("雨停在街角", page.lyricLines.get(1).text);
    }

    /** A cover fetched for a song the user has skipped is not stored on the next one. */
    @Test
    public void coverFetchedForASkippedSongStaysOffTheNextOne() throws Exception {
        StubServer stub = TestApp.stub();
        // Song 1003 is queued with no cover, so the player page will fetch one for it.
        music.setPlaylist(Arrays.asList(song(stub, "1003", "", ""), song(stub, "1002")), 0);
        ViewPager2 pager = activity.binding.viewPager;
        // Moves to page 1 first, so 1003 starts while the player page is not shown. The album
        // request count is taken only after 1003 plays.
        pager.setCurrentItem(1, false);
        TestApp.idle();
        music.playSongAt(activity, 0);
        TestApp.waitUntil("1003 playing", () -> playing("1003"));
        long albums = stub.count("GET /music.163.com/api/v1/album/a1003");

        // Back on the player page, which fetches the cover the song lacks; the user skips on before it comes
        pager.setCurrentItem(0, false);
        assertTrue(page.isResumed());
        music.playSongAt(activity, 1);
        // The job of the page's view-lifecycle scope. A child right after the skip shows the cover
        // fetch is still running, and no children means it has ended.
        Job pageWork = JobKt.getJob(LifecycleOwnerKt.getLifecycleScope(page.getViewLifecycleOwner()).getCoroutineContext());
        assertTrue(SequencesKt.any(pageWork.getChildren()));
        TestApp.waitUntil("the cover fetch", () -> !SequencesKt.any(pageWork.getChildren()));
        // Exactly one album request for 1003 was made. Its result lands neither on the now-current
        // 1002 nor on 1002's queue entry, both of which keep 1002's own cover.
        assertEquals(albums + 1, stub.count("GET /music.163.com/api/v1/album/a1003"));
        assertEquals("1002", music.currentSong.getId());
        assertEquals(stub.base() + "/cover/1002.png", music.currentSong.getCover());
        assertEquals(stub.base() + "/cover/1002.png", music.playlist.get(1).getCover());
    }

    private static long lyricRequests(StubServer stub, String id) {
        // Counts requests that name the lyric type and contain "=" followed by the id anywhere in
        // the request line.
        return stub.requests.stream().filter(r -> r.contains("types=lyric") && r.contains("=" + id)).count();
    }

    /**
     * Depth-first search that returns the first SeekBar found, or null if there is none.
     */
    private static SeekBar findSeekBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SeekBar) return (SeekBar) child;
            if (child instanceof ViewGroup) {
                SeekBar found = findSeekBar((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void floatWindowOpensWithTheSongAndCloses() throws Exception {
        // Grants overlay permission through the settings shadow before the compact button is
        // pressed.
        ShadowSettings.setCanDrawOverlays(true);
        current.compactModeButton.performClick();
        Intent start;
        // Drains started services in order until the float service's intent comes up, skipping any
        // that were started earlier.
        do start = shadowOf(TestApp.app()).getNextStartedService();
        while (!start.getComponent().getClassName().equals(FloatWindowService.class.getName()));
        assertEquals("关闭桌面歌词", current.compactModeButton.getText().toString());
        // Robolectric does not run a started service by itself. So one is built from that same
        // intent, created and given a single start command, and its static instance is then read.
        ServiceController<FloatWindowService> controller = Robolectric.buildService(FloatWindowService.class, start).create().startCommand(0, 1);
        FloatWindowService service = FloatWindowService.instance;
        assertTrue(service.attached);
        assertEquals("星河漫步 - 林夏", service.songNameText.getText().toString());
        View window = service.floatView;
        TestApp.idleFor(100);
        // After idling, the float view is attached to a window.
        assertTrue(window.isAttachedToWindow());

        // Its own lines follow the player: paused from the window, then moved to the third line
        TestApp.waitUntil("float lyric lines", () -> service.lyricLines.size() == 5);
        // The window's own play button pauses the shared player.
        window.findViewById(R.id.floatPlayPause).performClick();
        TestApp.idle();
        assertFalse(music.isPlaying);
        music.seekTo((int) service.lyricLines.get(2).time);
        assertEquals("我们沿着星光走", service.lyricText.getText().toString());

        // Close detaches the view, clears floatView and stops the service. Destroying it
        // afterwards clears the static instance.
        window.findViewById(R.id.floatClose).performClick();
        TestApp.idleFor(100);
        assertFalse(window.isAttachedToWindow());
        assertFalse(service.attached);
        assertNull(service.floatView);
        assertEquals(FloatWindowService.class.getName(), shadowOf(TestApp.app()).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertNull(FloatWindowService.instance);
    }
}
