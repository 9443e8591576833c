/*
 * Exercises the logged-in playlist features against the stub back end. On page 3 it covers
 * creating, filling, emptying and deleting playlists. It also covers the shared playlist overlay
 * and its recommendation quota. Each test acts through the UI and checks both the views and the
 * server, read directly through AuthApi calls. PlaylistManager and FavoriteManager are
 * process-wide singletons, so teardown resets the process after every test. FavoritesTest supplies
 * login, song building, row lookup and the favourites list.
 */
package com.evvolia.app;

import static com.evvolia.app.FavoritesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.PlaylistManager;
import app.ui.ViewIds;
import com.evvolia.app.api.ApiClient;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.Song;
import java.util.List;
import kotlin.Unit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stub.StubServer;

/** My playlists (page 3) and the shared playlist overlay, logged in against the stub. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    private AuthApi api;
    private MainActivity activity;
    private String user;

    @After
    public void tearDown() throws Exception {
        TestApp.resetProcess();
    }

    /**
     * Launches first, then logs in, then takes the auth API that tests use to read the server
     * directly.
     */
    private void start() throws Exception {
        activity = TestApp.launch();
        user = FavoritesTest.login();
        api = ApiClient.INSTANCE.getAuthApi();
    }

    private PlaylistsFragment openPlaylists() {
        // Switches without animation and idles, so the page-3 fragment exists before it is looked
        // up by its "f3" tag.
        activity.binding.viewPager.setCurrentItem(3, false);
        TestApp.idle();
        return (PlaylistsFragment) activity.getSupportFragmentManager().findFragmentByTag("f3");
    }

    private static RecyclerView playlistRows(PlaylistsFragment page) {
        return page.requireView().findViewById(R.id.playlistsRecyclerView);
    }

    private String createPlaylistViaApp(String name) {
        // The one-slot array lets the callback hand the new id out of the lambda, and the wait
        // blocks until it has been set.
        String[] id = new String[1];
        PlaylistManager.getInstance().createPlaylist(name, "", (ok, p) -> {
            id[0] = p.getId();
            return Unit.INSTANCE;
        });
        TestApp.waitUntil("playlist created", () -> id[0] != null);
        return id[0];
    }

    /** Presses the positive button of the latest confirm dialog (platform or AppCompat). */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles both the platform and the AppCompat dialog classes. Any other kind of dialog
        // fails the cast.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    private List<AuthApi.ServerPlaylistSong> serverSongs(String playlistId) throws Exception {
        // A blocking call that returns the playlist's songs as the server holds them.
        return api.getPlaylistSongs(user, playlistId).execute().body();
    }

    @Test
    public void createsPlaylistRefusingAnEmptyName() throws Exception {
        start();
        PlaylistsFragment page = openPlaylists();
        page.requireView().findViewById(R.id.createButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With an empty name, create only shows a toast and the dialog stays open.
        dialog.findViewById(R.id.createButton).performClick();
        assertEquals("请输入歌单名称", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.playlistNameInput)).setText("晨跑");
        dialog.findViewById(R.id.createButton).performClick();
        // After a name is given, one row shows zero songs, and the server holds exactly one
        // playlist.
        TestApp.waitUntil("playlist row", () -> playlistRows(page).getAdapter().getItemCount() == 1);
        View row = row(playlistRows(page), 0);
        assertEquals("晨跑", ((TextView) row.findViewById(ViewIds.playlistName)).getText().toString());
        assertEquals("0首歌曲", ((TextView) row.findViewById(ViewIds.playlistInfo)).getText().toString());
        assertEquals(1, api.getPlaylists(user).execute().body().size());
    }

    @Test
    public void addsSearchResultFromTheDialogAndShowsItInThePlaylist() throws Exception {
        start();
        String id = createPlaylistViaApp("通勤");
        activity.binding.viewPager.setCurrentItem(1, false);
        TestApp.idle();
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("f1");
        // The search screen lives in page 1's child fragment container.
        SearchFragment search = (SearchFragment) home.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        search.binding.searchEditText.setText("Paper Boats");
        search.binding.searchButton.performClick();
        TestApp.waitUntil("results", () -> search.songAdapter.getItemCount() > 0);
        row(search.binding.songsRecyclerView, 0).findViewById(ViewIds.addToPlaylistButton).performClick();
        // The add dialog lists playlists, and item 0 is the only one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Polls the server. Exceptions are wrapped because the wait condition cannot throw checked
        // ones.
        TestApp.waitUntil("song added", () -> {
            try {
                return serverSongs(id).size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        PlaylistsFragment page = openPlaylists();
        // The row's count text can lag behind the server, so it is waited on as well.
        TestApp.waitUntil("count", () -> "1首歌曲".equals(((TextView) row(playlistRows(page), 0)
            .findViewById(ViewIds.playlistInfo)).getText().toString()));
        // Clicking the row opens its songs in the list that FavoritesTest.list finds.
        row(playlistRows(page), 0).performClick();
        TestApp.idle();
        RecyclerView songs = FavoritesTest.list(activity);
        TestApp.waitUntil("playlist songs", () -> songs.getAdapter().getItemCount() == 1);
        assertEquals("Paper Boats", ((TextView) row(songs, 0).findViewById(ViewIds.songName)).getText().toString());
    }

    @Test
    public void addingAFavouriteWithNoPlaylistCreatesOneFirst() throws Exception {
        start();
        Song fav = FavoritesTest.song("1002", "Morning Light", "Evan Stone");
        FavoriteManager.getInstance().addToFavorites(fav, null);
        TestApp.waitUntil("favourite", () -> FavoriteManager.getInstance().isFavorite(fav));
        FavoritesTest.openFavorites(activity);
        RecyclerView list = FavoritesTest.list(activity);
        TestApp.waitUntil("row", () -> list.getAdapter().getItemCount() == 1);
        // With no playlists yet, the add button first asks whether to create one. Confirming it
        // opens the create dialog.
        row(list, 0).findViewById(ViewIds.addToPlaylistButton).performClick();
        confirm(); // "还没有歌单，是否创建一个新歌单？"
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(ViewIds.playlistNameInput)).setText("收藏精选");
        create.findViewById(ViewIds.createButton).performClick();
        TestApp.waitUntil("added", () -> "已添加到歌单「收藏精选」".equals(ShadowToast.getTextOfLatestToast()));
        // The new playlist is first in the manager, and the server lists the favourite's id in it.
        String id = PlaylistManager.getInstance().getPlaylists().get(0).getId();
        assertEquals("1002", serverSongs(id).get(0).getSong_id());
    }

    @Test
    public void removesSongThenDeletesPlaylist() throws Exception {
        start();
        String id = createPlaylistViaApp("周末");
        Song s = FavoritesTest.song("1001", "星河漫步", "林夏");
        // The callback result is ignored. The wait relies on the manager's local song count.
        PlaylistManager.getInstance().addSongToPlaylist(id, s, ok -> Unit.INSTANCE);
        TestApp.waitUntil("song added", () -> PlaylistManager.getInstance().getPlaylists().get(0).getSongCount() == 1);
        PlaylistsFragment page = openPlaylists();
        TestApp.waitUntil("playlist row", () -> playlistRows(page).getAdapter().getItemCount() == 1);
        row(playlistRows(page), 0).performClick();
        TestApp.idle();
        RecyclerView songs = FavoritesTest.list(activity);
        TestApp.waitUntil("playlist songs", () -> songs.getAdapter().getItemCount() == 1);
        // In a playlist's song list, this same button id removes the song after a confirm.
        row(songs, 0).findViewById(ViewIds.addToPlaylistButton).performClick();
        confirm();
        TestApp.waitUntil("song removed", () -> songs.getAdapter().getItemCount() == 0);
        assertEquals(0, serverSongs(id).size());

        // Going back to page 3 is expected to show the same fragment, so page still refers to it.
        openPlaylists();
        row(playlistRows(page), 0).findViewById(ViewIds.deleteButton).performClick();
        confirm();
        TestApp.waitUntil("deleted", () -> "歌单已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, api.getPlaylists(user).execute().body().size());
        // Deleting the last playlist shows the empty text.
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void playlistMadeBeforeLoggingInOutlastsTheRefreshFromTheServer() throws Exception {
        // No start() here, because the playlist and its song are made before login.
        activity = TestApp.launch();
        String[] local = new String[1];
        PlaylistManager.getInstance().createPlaylist("离线", "", (ok, p) -> {
            local[0] = p.getId();
            return Unit.INSTANCE;
        });
        PlaylistManager.getInstance().addSongToPlaylist(local[0], FavoritesTest.song("1001", "星河漫步", "林夏"), ok -> Unit.INSTANCE);
        FavoritesTest.login();
        StubServer stub = TestApp.stub();
        // Counts playlist-list requests so far, matching the request line as a prefix.
        long refreshes = stub.count("GET /api/playlists?");
        // The next start refreshes the list from the server, which holds none of this user's.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitUntil("refresh", () -> stub.count("GET /api/playlists?") > refreshes);
        TestApp.awaitBackEnd();
        PlaylistsFragment page = openPlaylists();
        assertEquals(View.VISIBLE, playlistRows(page).getVisibility());
        // The local playlist still shows with its one song, even though the server holds none for
        // this user.
        assertEquals("1首歌曲", ((TextView) row(playlistRows(page), 0).findViewById(ViewIds.playlistInfo)).getText().toString());
    }

    // --- the shared playlist ---------------------------------------------------------------------------------

    private void share(String userId, Song s) throws Exception {
        // Puts a song in the shared playlist straight through the API under any user id, skipping
        // the UI. The response is not checked.
        api.addSharedSong(new AuthApi.AddSharedSongRequest(userId, "林友", s.getId(), s.getName(), s.getArtist(), null, null,
            null, null, "netease", null)).execute();
    }

    /** A song no other test shares (the stub refuses a song already in the shared playlist). */
    private static Song other() throws Exception {
        // System.nanoTime makes the id new on every call.
        return FavoritesTest.song("x" + System.nanoTime(), "别的歌", "别人");
    }

    private SharedPlaylistFragment openShared() {
        // The overlay opens from page 3's shared-playlist button and sits in the overlay container
        // above the pager.
        openPlaylists().requireView().findViewById(R.id.sharedPlaylistButton).performClick();
        TestApp.idle();
        return (SharedPlaylistFragment) activity.getSupportFragmentManager()
            .findFragmentById(R.id.fragment_overlay_container);
    }

    @Test
    public void sharedPlaylistShowsSongsAndQuotaAndTakesARecommendation() throws Exception {
        start();
        Song fav = FavoritesTest.song("1002", "Morning Light", "Evan Stone");
        FavoriteManager.getInstance().addToFavorites(fav, null);
        TestApp.waitUntil("favourite", () -> FavoriteManager.getInstance().isFavorite(fav));
        // A share by another user leaves this user's quota at the full 4/4.
        share("someone-else", other());
        int before = api.getSharedPlaylistSongs().execute().body().size();
        SharedPlaylistFragment shared = openShared();
        TestApp.waitUntil("shared songs", () -> shared.songAdapter.getItemCount() == before);
        TestApp.waitUntil("quota", () -> shared.binding.quotaText.getText().toString().equals("你还可以推荐 4/4 首歌曲"));

        shared.binding.addSharedSongButton.performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        RecyclerView choices = select.findViewById(ViewIds.songSelectRecyclerView);
        // Picking the first favourite in the selection dialog recommends it. The list grows by
        // one, the quota drops to 3/4, and the overlay stays shown.
        row(choices, 0).performClick();
        TestApp.waitUntil("recommended", () -> shared.songAdapter.getItemCount() == before + 1);
        assertEquals("你还可以推荐 3/4 首歌曲", shared.binding.quotaText.getText().toString());
        assertEquals(View.VISIBLE, activity.binding.fragmentOverlayContainer.getVisibility());
    }

    @Test
    public void recommendationRefusedByTheServerKeepsListAndQuota() throws Exception {
        start();
        Song fav = FavoritesTest.song("1003", "雨后的街", "林夏");
        FavoriteManager.getInstance().addToFavorites(fav, null);
        TestApp.waitUntil("favourite", () -> FavoriteManager.getInstance().isFavorite(fav));
        // Three shares by this user leave 1 of 4.
        for (int i = 0; i < 3; i++) share(user, other());
        SharedPlaylistFragment shared = openShared();
        TestApp.waitUntil("quota", () -> shared.binding.quotaText.getText().toString().equals("你还可以推荐 1/4 首歌曲"));
        TestApp.awaitBackEnd(); // the song list, asked for with the quota
        shared.binding.addSharedSongButton.performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        // The fourth share reaches the server after the dialog opened, so the app's quota is
        // stale. The pick is then refused with a toast, and neither the quota text nor the list
        // changes.
        share(user, other()); // the last one is used up on another device meanwhile
        int listed = shared.songAdapter.getItemCount();
        row(select.findViewById(ViewIds.songSelectRecyclerView), 0).performClick();
        TestApp.waitUntil("refused", () -> "推荐次数已用完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("你还可以推荐 1/4 首歌曲", shared.binding.quotaText.getText().toString());
        assertEquals(listed, shared.songAdapter.getItemCount());
    }

    @Test
    public void removesMyRecommendationAndBackClosesTheOverlay() throws Exception {
        start();
        share(user, other());
        int before = api.getSharedPlaylistSongs().execute().body().size();
        SharedPlaylistFragment shared = openShared();
        TestApp.waitUntil("shared songs", () -> shared.songAdapter.getItemCount() == before);
        int mine = -1;
        // Keeps the last row shared by this user. If there is none, mine stays -1 and the row
        // lookup fails.
        for (int i = 0; i < before; i++) if (shared.sharedSongs.get(i).getUser_id().equals(user)) mine = i;
        row(shared.binding.sharedSongsRecyclerView, mine).findViewById(ViewIds.removeButton).performClick();
        confirm();
        TestApp.waitUntil("removed", () -> shared.songAdapter.getItemCount() == before - 1);
        // Back hides the overlay container as GONE.
        shared.binding.backButton.performClick();
        TestApp.idle();
        assertEquals(View.GONE, activity.binding.fragmentOverlayContainer.getVisibility());
    }

    @Test
    public void playingASharedSongStartsItOnPage0() throws Exception {
        // The shared song will really play, so the audio decoder is registered before launch.
        TestApp.registerAudioDecoder();
        start();
        share("someone-else", FavoritesTest.song("1001", "星河漫步", "林夏"));
        SharedPlaylistFragment shared = openShared();
        TestApp.waitUntil("shared songs", () -> shared.songAdapter.getItemCount() > 0);
        int at = -1;
        for (int i = 0; i < shared.sharedSongs.size(); i++) if (shared.sharedSongs.get(i).getSong_id().equals("1001")) at = i;
        // Clicking the row starts 1001 in the shared player. The pager is then expected on page 0.
        row(shared.binding.sharedSongsRecyclerView, at).performClick();
        MusicManager music = MusicManager.Companion.getInstance();
        TestApp.waitUntil("started", () -> music.exoPlayer != null && music.currentSong != null
            && "1001".equals(music.currentSong.getId()));
        assertEquals(0, activity.binding.viewPager.getCurrentItem());
    }
}
