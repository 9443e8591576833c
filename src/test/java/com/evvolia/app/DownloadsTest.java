/*
 * Checks downloads end to end against the stub server. Songs are built from the stub's catalogue
 * and cached through cacheSong or DownloadManager.downloadSong, or fetched with
 * MultiThreadDownloader, and results are compared with the stub's own audio bytes. Suspending app
 * calls run through await, which starts them on GlobalScope and polls until they finish, and
 * tracks added by registerTrack decide how long a cached file reads.
 */
package com.evvolia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.DownloadCallback;
import app.ui.SongCacheTaskKt;
import app.ui.ViewIds;
import com.evvolia.app.model.Song;
import com.google.gson.JsonObject;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.GlobalScope;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import stub.StubServer;

/** Caching songs for offline play, the multi-range downloader and the cache manager screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private StubServer stub;
    private MainActivity activity;
    private DownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        TestApp.registerAudioDecoder();
        activity = TestApp.launch();
        stub = TestApp.stub();
        downloads = DownloadManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // The stub's range settings are put back after each test, since a test may change them.
        stub.ignoreRange = false;
        stub.holdRanges = null;
        TestApp.resetProcess();
    }

    private Song song(String id) {
        JsonObject s = stub.song(id);
        // The URL points at the stub's audio, so id 1001 is fetched from base()/audio/1001.wav.
        return new Song(id, s.get("name").getAsString(), s.get("artist").getAsString(), s.get("album").getAsString(),
            "", stub.base() + "/audio/" + id + ".wav", s.get("duration").getAsLong(), "", false, "", "netease", "", "", "");
    }

    /** Stands in for the device's extractor: the cached file reads as long as the WAV the stub serves. */
    private void registerTrack(Song song) {
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        // The formula takes 16 bytes per millisecond after a 44-byte header and multiplies by 1000
        // because KEY_DURATION is in microseconds: 480044 bytes give 30000 ms, stored as 30000000.
        format.setLong(MediaFormat.KEY_DURATION, (stub.audioBytes(song.getId()).length - 44) / 16 * 1000L);
        // The track is keyed on the cached file's path, so the extractor answers for that file
        // once it exists.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(downloads.getSongFilePath(song).getAbsolutePath()), format, new byte[0]);
    }

    /** Caches the song as the player and the favourites page do (cacheSong, one retry) and returns the result. */
    private boolean cache(Song song) {
        // cacheSong returns a Boolean, unboxed here; true means the file was kept.
        return (Boolean) await("download of " + song.getName(),
            (scope, continuation) -> SongCacheTaskKt.cacheSong(downloads, song, continuation));
    }

    /** Runs the app's suspending call on a background coroutine and returns its result. */
    private static Object await(String what, Function2<CoroutineScope, Continuation<? super Object>, Object> block) {
        // getCompleted rethrows the exception if the call failed, so a failing download fails the
        // test rather than returning null.
        Deferred<Object> result = BuildersKt.async(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
        TestApp.waitUntil(what, result::isCompleted);
        return result.getCompleted();
    }

    /** A download listener that keeps the file path, or "error ..." on failure. */
    private static DownloadCallback result(AtomicReference<String> done) {
        return new DownloadCallback() {
            // Progress is ignored; a reference still null means neither onSuccess nor onError was
            // called.
            @Override public void onProgress(int progress, long downloaded, long total) {}
            @Override public void onSuccess(String filePath) { done.set(filePath); }
            @Override public void onError(String error) { done.set("error " + error); }
        };
    }

    @Test
    public void playingACatalogueSongCachesItsFile() {
        Song song = song("1001");
        File file = downloads.getSongFilePath(song);
        long served = stub.audioBytes("1001").length;
        activity.playSong(song);
        // Playing triggers the cache; the wait ends once the downloads record in evvolia_downloads
        // names the song.
        TestApp.waitUntil("record", () -> TestApp.app().getSharedPreferences("evvolia_downloads", 0)
            .getString("downloaded_songs", "").contains(song.getName()));
        assertEquals(served, file.length());
        assertTrue(downloads.isSongDownloaded(song));
        assertEquals(file.getAbsolutePath(), downloads.getLocalSongPath(song));
    }

    @Test
    public void truncatedDownloadIsDropped() {
        Song preview = song("1004"); // the stub serves 30 s of a 190 s song
        registerTrack(preview);
        // registerTrack makes the cached file read as 30 s while the song claims 190 s, so the
        // download is judged short and removed.
        assertFalse(cache(preview));
        assertFalse(downloads.getSongFilePath(preview).exists());
        assertTrue(downloads.getDownloadedSongs().isEmpty());

        // A download whose connection drops halfway leaves no truncated file to count as downloaded.
        Song cut = song("1002");
        stub.cutAudioOnce.add("1002");
        // With the connection cut once, downloadSong returns null instead of a path.
        assertNull(await("cut-off download", (scope, continuation) -> downloads.downloadSong(cut, cut.getUrl(), null, continuation)));
        assertFalse(downloads.getSongFilePath(cut).exists());
        assertFalse(downloads.isSongDownloaded(cut));
    }

    @Test
    public void multiRangeDownloadGivesTheServedBytesAlsoWhenRangeIsIgnoredAndNothingWhenCancelled() throws Exception {
        // The first download is cancelled while it waits on its chunks, which the server holds back.
        MultiThreadDownloader downloader = MultiThreadDownloader.getInstance();
        AtomicReference<String> cancelled = new AtomicReference<>();
        // chunks is how many range requests the downloader is expected to make and asked is the
        // count before this test, so the wait below ends once all of them have reached the stub.
        long chunks = MultiThreadDownloader.calculateThreadCount(8, stub.audioBytes("1002").length);
        long asked = stub.count("GET /audio/1002.wav");
        // The latch holds back the stub's range answers, so the download is still waiting when
        // cancel runs.
        stub.holdRanges = new CountDownLatch(1);
        downloader.download(stub.base() + "/audio/1002.wav", "cancelled.wav", 8, result(cancelled));
        TestApp.waitUntil("chunk requests", () -> stub.count("GET /audio/1002.wav") >= asked + chunks);
        downloader.cancel();
        // Releasing the latch only after cancel means the held answers arrive after the download
        // was cancelled.
        stub.holdRanges.countDown();
        // Both runs, with ranges honoured and with ignoreRange set on the stub, must give a file
        // equal byte for byte to what the stub serves.
        for (boolean ignoreRange : new boolean[] {false, true}) {
            stub.ignoreRange = ignoreRange;
            AtomicReference<String> done = new AtomicReference<>();
            // Each run writes its own file name, so the runs never read each other's output.
            downloader.download(stub.base() + "/audio/1002.wav", "t" + ignoreRange + ".wav", 8, result(done));
            TestApp.waitUntil("download", () -> done.get() != null);
            // The path is the assertion's message; an "error ..." value would fail when read as a
            // file.
            assertArrayEquals(done.get(), stub.audioBytes("1002"), Files.readAllBytes(new File(done.get()).toPath()));
        }
        // What the cancelled download posted would have come before these results.
        assertNull(cancelled.get());
    }

    @Test
    public void cacheManagerFromProfileListsAndClearsSelectedSongs() throws Exception {
        Song first = song("1001"), second = song("1003");
        assertTrue(cache(first));
        assertTrue(cache(second));
        FavoritesTest.login();
        activity.binding.viewPager.setCurrentItem(4, false);
        TestApp.idle();
        ProfileFragment profile = (ProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("f4");
        // Clicking the storage text puts the cache manager into the profile's fragmentContainer,
        // where it is looked up next.
        profile.requireView().findViewById(ViewIds.storageInfoText).performClick();
        TestApp.idle();
        CacheManagerFragment screen = (CacheManagerFragment) profile.getChildFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        RecyclerView list = screen.binding.cacheRecyclerView;
        long firstSize = stub.audioBytes("1001").length, secondSize = stub.audioBytes("1003").length;
        // The total is the formatted sum of both served file sizes.
        assertEquals("总缓存大小: " + downloads.formatFileSize(firstSize + secondSize), screen.binding.totalSizeText.getText().toString());
        assertEquals(downloads.formatFileSize(firstSize), FavoritesTest.text(FavoritesTest.row(list, 0), ViewIds.sizeTextView));
        assertEquals(downloads.formatFileSize(secondSize), FavoritesTest.text(FavoritesTest.row(list, 1), ViewIds.sizeTextView));

        screen.binding.clearButton.performClick();
        // With nothing ticked, clearing only shows a toast and leaves both files.
        assertEquals("请选择要清除的缓存", ShadowToast.getTextOfLatestToast());
        assertTrue(downloads.getSongFilePath(first).exists() && downloads.getSongFilePath(second).exists());

        FavoritesTest.row(list, 0).findViewById(ViewIds.checkBox).performClick();
        screen.binding.clearButton.performClick();
        // Clearing finishes asynchronously; the wait ends when the adapter holds only the unticked
        // song.
        TestApp.waitUntil("cleared", () -> screen.cacheAdapter.items.size() == 1);
        assertEquals("Cache cleared (1 songs)", ShadowToast.getTextOfLatestToast());
        assertFalse(downloads.getSongFilePath(first).exists());
        assertTrue(downloads.getSongFilePath(second).exists());
    }
}
