/*
 * Drives the favourites page of a launched MainActivity against the stub server, after a real
 * register and login. The tests check the list, the favourites the stub stores and the toasts
 * together. Each test launches through TestApp and logs in a fresh user. It then seeds favourites
 * either locally through FavoriteManager or on the stub through AuthApi, switches the pager to
 * page 2 and polls until the adapter reaches the expected count. The helpers force a layout before
 * reading a row, because view holders exist only after a layout pass. TestApp.resetProcess runs
 * after every test, so each test begins from its own launch.
 */
package com.evvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.UserCallback;
import app.ui.ViewIds;
import com.evvolia.app.api.ApiClient;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.Song;
import com.evvolia.app.model.UserInfo;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stub.StubServer;

/** The favourites page (page 2), logged in against the stub. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Runs after every test, failed ones included, so the next test starts from the reset and not
     * from this test's login and favourites.
     */
    @After
    public void tearDown() throws Exception {
        TestApp.resetProcess();
    }

    /** Registers a fresh user on the stub and logs in through AuthManager; returns the user id. */
    static String login() {
        // nanoTime gives every test its own user name, so register does not collide with a user an
        // earlier test made on the same stub.
        String name = "u" + System.nanoTime();
        // One holder serves both calls and takes one of three values: a UserInfo on success, the
        // string "registered" when register succeeds with no user, or the error message. The waits
        // below therefore only need to look for a non-null value.
        AtomicReference<Object> result = new AtomicReference<>();
        UserCallback callback = new UserCallback() {
            @Override public void onSuccess(UserInfo user) { result.set(user == null ? "registered" : user); }
            @Override public void onError(String msg) { result.set(msg); }
        };
        AuthManager.getInstance().register(name, "123456", "pw", callback);
        TestApp.waitUntil("register", () -> result.get() != null);
        // Cleared so the login wait does not pass at once on the value register left behind.
        result.set(null);
        AuthManager.getInstance().login(name, "pw", callback);
        TestApp.waitUntil("login", () -> result.get() != null);
        // The held value is the failure message, so an error string from login shows up in the
        // test report.
        assertTrue(String.valueOf(result.get()), result.get() instanceof UserInfo);
        return ((UserInfo) result.get()).getUserId();
    }

    /**
     * Builds a song whose url is the stub's wav path for the id. The source is fixed and most
     * other fields are empty.
     */
    static Song song(String id, String name, String artist) throws Exception {
        return new Song(id, name, artist, "", "", TestApp.stub().base() + "/audio/" + id + ".wav", 184, "", false,
            "", "netease", "", "", "");
    }

    /** Scrolls to the position, lays the list out and returns the row there. */
    static View row(RecyclerView rv, int position) {
        // Scrolling alone does not bind a row. Measuring at an exact 1080 by 1920 box and laying
        // out runs the pass that creates the holder, and without it
        // findViewHolderForAdapterPosition can return null and the itemView read throws.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Adds a favourite for the user on the stub only (as the user's other device would). */
    static void serverFavorite(String user, Song s) throws Exception {
        // Calls the stub's API directly instead of going through FavoriteManager, so the app's
        // local list does not know the song until it syncs. The assertion fails unless the
        // response reports success.
        assertTrue(ApiClient.INSTANCE.getAuthApi().addFavorite(new AuthApi.AddFavoriteRequest(user, s.getId(), s.getName(),
            s.getArtist(), s.getAlbum(), s.getCover(), s.getLyric(), s.getUrl(), s.getSource(), s.getSign())).execute().body().getSuccess());
    }

    static List<AuthApi.ServerFavorite> serverFavorites(String user) throws Exception {
        // Reads the user's favourites as the stub stores them, to check what the app's actions
        // sent there.
        return ApiClient.INSTANCE.getAuthApi().getFavorites(user).execute().body();
    }

    static FavoritesFragment openFavorites(MainActivity activity) {
        // Page 2 of the pager is the favourites page, and false turns off smooth scrolling. idle
        // lets the fragment be created before its field is read.
        activity.binding.viewPager.setCurrentItem(2, false);
        TestApp.idle();
        return activity.favoritesFragment;
    }

    static RecyclerView list(MainActivity activity) {
        return activity.favoritesFragment.binding.favoritesRecyclerView;
    }

    private static void addFavorite(Song song) {
        // The add is done through FavoriteManager with a null callback. The wait polls isFavorite
        // because the call returns before the add is finished.
        FavoriteManager.getInstance().addToFavorites(song, null);
        TestApp.waitUntil("favourite added", () -> FavoriteManager.getInstance().isFavorite(song));
    }

    @Test
    public void heartOnThePlayerAddsTheSongToTheList() throws Exception {
        // Registered before launch so the player can decode the stub's wav files.
        TestApp.registerAudioDecoder();
        MainActivity activity = TestApp.launch();
        String user = login();
        activity.playSong(song("1001", "星河漫步", "林夏"));
        TestApp.waitUntil("song", () -> MusicManager.Companion.getInstance().getCurrentSong() != null);
        // Pager fragments carry the tag "f" plus their position, so f0 is the player page.
        MusicPlayerFragment player = (MusicPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        player.binding.currentPage.favoriteButton.performClick();
        TestApp.waitUntil("toast", () -> ShadowToast.showedToast("已添加到收藏"));
        // The heart button both shows the toast and stores the song on the stub for this user, as
        // its first favourite.
        assertEquals("1001", serverFavorites(user).get(0).getSong_id());
        openFavorites(activity);
        // The page fills its list asynchronously, so the count is polled rather than read once.
        TestApp.waitUntil("row", () -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals("星河漫步", text(row(list(activity), 0), ViewIds.songName));
    }

    @Test
    public void removingFromTheListUpdatesListAndServer() throws Exception {
        MainActivity activity = TestApp.launch();
        String user = login();
        Song song = song("1002", "Morning Light", "Evan Stone");
        addFavorite(song);
        StubServer stub = TestApp.stub();
        // Counts the stub's favourites requests so far, so the wait below can tell when the page's
        // own sync has gone out.
        long syncs = stub.count("GET /api/favorites");
        FavoritesFragment page = openFavorites(activity);
        TestApp.waitUntil("row", () -> list(activity).getAdapter().getItemCount() == 1);
        // The page's background sync, answered after the removal, would bring the song back.
        TestApp.waitUntil("background sync", () -> stub.count("GET /api/favorites") > syncs);
        // Waits for the stub's pending work, so the sync's reply is handled before the removal
        // starts and cannot land after it.
        TestApp.awaitBackEnd();
        // Clicking the favourite button in the row is the removal path under test.
        row(list(activity), 0).findViewById(ViewIds.favoriteButton).performClick();
        TestApp.waitUntil("removed", () -> !FavoriteManager.getInstance().isFavorite(song));
        // Lets the UI catch up with the removal before the list's visibility is read.
        TestApp.idle();
        assertEquals(0, serverFavorites(user).size());
        // With no favourites left, the list is hidden and the empty text is shown in its place.
        assertEquals(View.GONE, list(activity).getVisibility());
        assertEquals("暂无收藏歌曲", page.binding.emptyText.getText().toString());
    }

    @Test
    public void failedServerCallLeavesTheListAndSaysSo() throws Exception {
        MainActivity activity = TestApp.launch();
        login();
        Song song = song("1003", "雨后的街", "林夏");
        FavoriteManager.getInstance().addToLocalFavorites(song); // the server does not know it: removal fails there
        openFavorites(activity);
        TestApp.waitUntil("row", () -> list(activity).getAdapter().getItemCount() == 1);
        row(list(activity), 0).findViewById(ViewIds.favoriteButton).performClick();
        // The stub has no such favourite, so the removal fails there. The failure toast appears,
        // and the song stays both in FavoriteManager and in the list.
        TestApp.waitUntil("toast", () -> "取消收藏失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(FavoriteManager.getInstance().isFavorite(song));
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void songWithoutUrlIsSearchedThenPlayedOnPage0() throws Exception {
        TestApp.registerAudioDecoder();
        MainActivity.autoPlayDone = true; // the start-up's own play of the favourites would start it too
        MainActivity activity = TestApp.launch();
        login();
        // Built with an empty url, so a click on its row has to find one before the song can play.
        Song noUrl = new Song("1002", "Morning Light", "Evan Stone", "", "", "", 200, "", false, "", "netease", "", "", "");
        FavoriteManager.getInstance().addToLocalFavorites(noUrl);
        openFavorites(activity);
        TestApp.waitUntil("row", () -> list(activity).getAdapter().getItemCount() == 1);
        row(list(activity), 0).performClick();
        MusicManager music = MusicManager.Companion.getInstance();
        // Passes only once this song is current and the pager has moved back to page 0, the
        // player.
        TestApp.waitUntil("started on page 0", () -> music.currentSong != null && "1002".equals(music.currentSong.getId())
            && activity.binding.viewPager.getCurrentItem() == 0);
        // The url that was found has been stored on the current song.
        assertTrue(!music.currentSong.getUrl().isEmpty());
    }

    @Test
    public void serverListFillsAnEmptyLocalList() throws Exception {
        MainActivity activity = TestApp.launch();
        String user = login();
        // Both songs exist only on the stub, and the local list starts empty.
        serverFavorite(user, song("1001", "星河漫步", "林夏"));
        serverFavorite(user, song("1002", "Morning Light", "Evan Stone"));
        openFavorites(activity);
        TestApp.waitUntil("rows", () -> list(activity).getAdapter().getItemCount() == 2);
        // The server's entries are written into FavoriteManager as well, not only shown on the
        // page.
        assertEquals(2, FavoriteManager.getInstance().getFavoriteSongs().size());
    }

    @Test
    public void emptyServerListKeepsLocalFavouritesUntilTheRefreshButton() throws Exception {
        MainActivity activity = TestApp.launch();
        login();
        FavoriteManager.getInstance().addToLocalFavorites(song("1003", "雨后的街", "林夏"));
        StubServer stub = TestApp.stub();
        long syncs = stub.count("GET /api/favorites");
        FavoritesFragment page = openFavorites(activity);
        // The stub holds no favourites for this user, so this sync returns an empty list.
        TestApp.waitUntil("background sync", () -> stub.count("GET /api/favorites") > syncs);
        // Gives the empty reply time to be handled. The local song must still be listed after it,
        // since a background sync does not clear local favourites.
        TestApp.idleFor(500);
        assertEquals(1, list(activity).getAdapter().getItemCount());
        // A forced refresh takes the server's empty list as the truth and clears the local one.
        page.binding.refreshButton.performClick();
        TestApp.waitUntil("forced refresh empties the list", () -> FavoriteManager.getInstance().getFavoriteSongs().isEmpty());
        TestApp.idle();
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void playlistOpenedOnPage3ShowsItsSongsHere() throws Exception {
        TestApp.launch();
        String user = login();
        AuthApi api = ApiClient.INSTANCE.getAuthApi();
        // The playlist and its song are created through the API rather than the app, so the
        // running activity does not know of them.
        String id = api.createPlaylist(new AuthApi.CreatePlaylistRequest(user, "夜晚", "")).execute().body().getId();
        Song s = song("1004", "Paper Boats", "Mira Hale");
        api.addSongToPlaylist(new AuthApi.AddSongToPlaylistRequest(user, id, s.getId(), s.getName(), s.getArtist(), "", "",
            "", s.getUrl(), "", "")).execute();
        // Made on another device: the app learns of it at its next start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 3 is the playlists page, whose fragment carries the tag f3.
        activity.binding.viewPager.setCurrentItem(3, false);
        TestApp.idle();
        PlaylistsFragment playlists = (PlaylistsFragment) activity.getSupportFragmentManager().findFragmentByTag("f3");
        RecyclerView rv = playlists.requireView().findViewById(R.id.playlistsRecyclerView);
        TestApp.waitUntil("playlist row", () -> rv.getAdapter().getItemCount() == 1);
        // The row's info text reports how many songs the playlist holds, here one.
        assertEquals("1首歌曲", text(row(rv, 0), ViewIds.playlistInfo));
        row(rv, 0).performClick();
        TestApp.idle();
        // Opening a playlist moves the pager to page 2 and shows the playlist's songs there, under
        // its own title.
        assertEquals(2, activity.binding.viewPager.getCurrentItem());
        FavoritesFragment page = activity.favoritesFragment;
        TestApp.waitUntil("songs", () -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals("夜晚", page.binding.titleText.getText().toString());
        assertEquals("Paper Boats", text(row(list(activity), 0), ViewIds.songName));
        // Back returns to the favourites view: the back button hides and the title changes back.
        page.binding.backButton.performClick();
        TestApp.idle();
        assertEquals(View.GONE, page.binding.backButton.getVisibility());
        assertEquals("我喜欢的歌", page.binding.titleText.getText().toString());
    }

    @Test
    public void showingThePageDoesNotLoop() throws Exception {
        MainActivity activity = TestApp.launch();
        String user = login();
        serverFavorite(user, song("1001", "星河漫步", "林夏"));
        StubServer stub = TestApp.stub();
        // Searches are counted alongside syncs because each showing of the page could set off
        // both.
        String search = "GET /www.yinyueku.cn/api.php?types=search";
        long syncs = stub.count("GET /api/favorites"), searches = stub.count(search);
        openFavorites(activity);
        TestApp.waitUntil("row", () -> list(activity).getAdapter().getItemCount() == 1);
        // A hundred rounds of 100 ms on the looper, each with a short real sleep, give background
        // work time to run. A page that triggers itself again on each show would keep sending
        // requests.
        for (int i = 0; i < 100; i++) {
            TestApp.idleFor(100);
            Thread.sleep(10);
        }
        // At most two syncs and two searches are allowed in that time.
        assertTrue(stub.count("GET /api/favorites") - syncs <= 2);
        assertTrue(stub.count(search) - searches <= 2);
    }
}
