/*
 * Robolectric tests for the search page on pager page 1, run against the stub's catalogue.
 * openSearchPage launches the app, logs in and returns the SearchFragment from the home fragment's
 * child container. search types a keyword, clicks search, waits for a new search request and for
 * the loading text to be gone, then returns the adapter's songs as "id name" strings. Actions on a
 * result row go through row, which idles first so the row is laid out. tearDown resets the process
 * after every test.
 */
package com.evvolia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import androidx.fragment.app.Fragment;
import app.ui.PlaylistManager;
import app.ui.ViewIds;
import com.evvolia.app.model.Playlist;
import com.evvolia.app.model.Song;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stub.StubServer;

/** The search page (pager page 1) against the stub's yinyueku. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Counter key for the search call; a rise shows a request reached the stub.
     */
    private static final String SEARCH = "GET /www.yinyueku.cn/api.php?types=search";

    @After
    public void tearDown() throws Exception {
        TestApp.resetProcess();
    }

    /** Launches the app, logs in through AuthManager against the stub and opens the search page. */
    private SearchFragment openSearchPage() throws Exception {
        MainActivity activity = TestApp.launch();
        FavoritesTest.login();
        return searchPage(activity);
    }

    /**
     * Static so it works on any MainActivity, including a second screen built in a test.
     * ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id, so "f1" is the
     * page at position 1.
     */
    private static SearchFragment searchPage(MainActivity activity) {
        activity.binding.viewPager.setCurrentItem(1, false);
        TestApp.idle();
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("f1");
        return (SearchFragment) home.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private List<String> search(SearchFragment page, String keyword) throws Exception {
        StubServer stub = TestApp.stub();
        // Both conditions are needed: the count alone can rise before results are bound, and the
        // loading text alone can already be gone before the request starts.
        long before = stub.count(SEARCH);
        page.binding.searchEditText.setText(keyword);
        page.binding.searchButton.performClick();
        TestApp.waitUntil("search results", () -> stub.count(SEARCH) > before
            && page.binding.loadingText.getVisibility() == View.GONE);
        List<String> names = new ArrayList<>();
        // For example "1001 星河漫步": id, a space, then the name.
        for (Song s : page.songAdapter.songs) names.add(s.getId() + " " + s.getName());
        return names;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position not laid out, so the idle must
     * run before it.
     */
    private View row(SearchFragment page, int position, int viewId) {
        TestApp.idle();
        return page.binding.songsRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    @Test
    public void keywordShowsTheMatchingCatalogueSongs() throws Exception {
        SearchFragment page = openSearchPage();
        // Exactly these two catalogue songs match the keyword, in this order.
        assertEquals(List.of("1001 星河漫步", "1003 雨后的街"), search(page, "林夏"));
    }

    @Test
    public void emptyQueryIsRefusedBeforeAnyRequest() throws Exception {
        SearchFragment page = openSearchPage();
        // Counts every request under the catalogue host, not only searches, so an unchanged count
        // shows nothing at all was sent for a blank query.
        long before = TestApp.stub().count("GET /www.yinyueku.cn");
        page.binding.searchEditText.setText("   ");
        page.binding.searchButton.performClick();
        TestApp.waitUntil("refusal", () -> "请输入搜索关键词".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, TestApp.stub().count("GET /www.yinyueku.cn"));
    }

    @Test
    public void clickingTheSecondResultPlaysTheSecondSong() throws Exception {
        TestApp.registerAudioDecoder();
        SearchFragment page = openSearchPage();
        search(page, "林夏");
        // Clicking the second row makes the two results the playlist, plays the second one and
        // switches the pager to page 0.
        page.binding.songsRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        MusicManager music = MusicManager.Companion.getInstance();
        assertEquals(2, music.getPlaylist().size());
        assertEquals("雨后的街", music.getCurrentSong().getName());
        assertEquals(0, ((MainActivity) page.requireActivity()).binding.viewPager.getCurrentItem());
    }

    @Test
    public void addToFavouritesReachesTheBackEnd() throws Exception {
        SearchFragment page = openSearchPage();
        search(page, "Morning");
        // Baseline so exactly one new favourite request is expected.
        long before = TestApp.stub().count("POST /api/favorites");
        row(page, 0, ViewIds.favoriteButton).performClick();
        TestApp.waitUntil("favourite", () -> "已添加到收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, TestApp.stub().count("POST /api/favorites"));
    }

    @Test
    public void addToAPlaylistStoredWithoutIdAddsTheSong() throws Exception {
        SearchFragment page = openSearchPage();
        search(page, "Morning");
        AuthManager.getInstance().logout(); // the results stay; the playlist is this device's own
        // A playlist stored without an id, owned by "local_user"; its songs are read back below
        // through the same empty id.
        PlaylistManager.getInstance().upsertPlaylist(new Playlist("", "旧歌单", "", "", "local_user",
            Collections.emptyList(), 0, "", ""));
        row(page, 0, ViewIds.addToPlaylistButton).performClick();
        // Item 0 of the picker is the playlist just stored, as the toast naming it confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestApp.idle();
        assertEquals("已添加到「旧歌单」", ShadowToast.getTextOfLatestToast());
        assertEquals("1002", PlaylistManager.getInstance().getCachedSongs("").get(0).getId());
    }

    /** The favourite's reply comes after the system closed the screen left in the background. */
    @Test
    public void favouriteReplyAfterTheScreenIsClosedIsStillShown() throws Exception {
        // The activity from openSearchPage stays alive; the second screen built next is the one
        // destroyed before the favourite's reply.
        openSearchPage();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        SearchFragment page = searchPage(screen.get());
        search(page, "Morning");
        row(page, 0, ViewIds.favoriteButton).performClick();
        screen.pause().stop().destroy();
        TestApp.waitUntil("favourite", () -> "已添加到收藏".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addToPlaylistAddsTheSongOnTheBackEnd() throws Exception {
        SearchFragment page = openSearchPage();
        AtomicReference<String> created = new AtomicReference<>();
        // The callback is a Kotlin function type, so the Java lambda must return Unit.INSTANCE;
        // storing String.valueOf(ok) makes any outcome non-null, so the wait only checks that the
        // callback ran.
        PlaylistManager.getInstance().createPlaylist("夜车", "", (ok, p) -> {
            created.set(String.valueOf(ok));
            return kotlin.Unit.INSTANCE;
        });
        TestApp.waitUntil("playlist", () -> created.get() != null);
        search(page, "Morning");
        long before = TestApp.stub().count("POST /api/playlists/songs");
        row(page, 0, ViewIds.addToPlaylistButton).performClick();
        // The dialog is awaited rather than read right away; item 0 is expected to be the new
        // playlist, as the toast check shows.
        TestApp.waitUntil("playlist dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestApp.waitUntil("added", () -> "已添加到「夜车」".equals(ShadowToast.getTextOfLatestToast()));
        TestApp.awaitBackEnd(); // the toast comes as the add is sent, before the back end has it
        assertEquals(before + 1, TestApp.stub().count("POST /api/playlists/songs"));
    }
}
