/*
 * Removes a song from a playlist once the user confirms the dialog. Signed-out users and playlists
 * whose id starts with local_ take the local path, which edits the stored playlist and reports
 * success at once. Otherwise a removal request goes to the server, and
 * RemoveSongFromPlaylistCallback reports the outcome later. Either way the RemoveSongCallback
 * built with the fragment and list position gets the result.
 */
package app.ui;

import kotlin.text.StringsKt;

import android.content.DialogInterface;

import com.evvolia.app.AuthManager;
import com.evvolia.app.FavoritesFragment;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.Song;
import com.evvolia.app.model.UserInfo;
import com.evvolia.app.util.Logger;

import kotlin.jvm.internal.Intrinsics;


public final class RemoveSongDialogListener implements DialogInterface.OnClickListener {

    public final FavoritesFragment fragment;

    public final Song song;

    /**
     * The song's list position, handed to RemoveSongCallback along with the result.
     */
    public final int position;

    public final String playlistId;

    public RemoveSongDialogListener(FavoritesFragment favoritesFragment, Song song, int position, String playlistId) {
        this.fragment = favoritesFragment;
        this.song = song;
        this.position = position;
        this.playlistId = playlistId;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Song song = this.song;
        Intrinsics.checkNotNullParameter(song, "$song");
        String playlistId = this.playlistId;
        Intrinsics.checkNotNullParameter(playlistId, "$playlistId");
        FavoritesFragment favoritesFragment = this.fragment;
        PlaylistManager playlistManager = (PlaylistManager) favoritesFragment.playlistRepository.getValue();
        String id = song.getId();
        RemoveSongCallback removeSongCallback = new RemoveSongCallback(favoritesFragment, this.position);
        // getClass() only forces a NullPointerException when the manager is null.
        playlistManager.getClass();
        Intrinsics.checkNotNullParameter(id, "songId");
        UserInfo userInfo = AuthManager.Companion.getInstance().getCurrentUser();
        // Being signed out falls back to local removal here, unlike playlist deletion in
        // DialogClickHandler, which fails without a user.
        if (userInfo == null || StringsKt.startsWith(playlistId, "local_", false)) {
            Logger.INSTANCE.w("PlaylistManager", "未登录或本地歌单，使用本地存储移除歌曲");
            // Only the id of this song is real; every other field is blank, zero or false.
            playlistManager.modifyLocalPlaylistSongs(playlistId, new Song(id, "", "", "", "", "", 0L, "", false, "", "", "", "", ""), false);
            removeSongCallback.invoke(Boolean.TRUE);
            return;
        }
        Logger.INSTANCE.d("PlaylistManager", "从歌单移除歌曲: " + id + " -> " + playlistId);
        AuthApi.RemoveSongFromPlaylistRequest removeSongFromPlaylistRequest = new AuthApi.RemoveSongFromPlaylistRequest(userInfo.getUserId(), playlistId, id);
        AuthApi authApi = playlistManager.authApi;
        if (authApi != null) {
            authApi.removeSongFromPlaylist(removeSongFromPlaylistRequest).enqueue(new RemoveSongFromPlaylistCallback(id, playlistManager, playlistId, removeSongCallback));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("authApi");
            throw null;
        }
    }
}
