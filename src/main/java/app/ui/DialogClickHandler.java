/*
 * Carries out one of four confirmed dialog actions, chosen by the action code given at
 * construction, with first and second holding the objects that action needs. Code 0 deletes a
 * song's downloaded copy and redraws the favorites list. Code 1 confirms the lyric offset already
 * held by the player fragment. Code 2 deletes a playlist, locally or through the server, and any
 * other code removes a shared song through the server. Server requests are enqueued with callbacks
 * that report the outcome later. The button index passed to onClick is never read.
 */
package app.ui;

import kotlin.text.StringsKt;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.evvolia.app.AuthManager;
import com.evvolia.app.DownloadManager;
import com.evvolia.app.FavoritesFragment;
import com.evvolia.app.MusicPlayerFragment;
import com.evvolia.app.PlaylistsFragment;
import com.evvolia.app.SharedPlaylistFragment;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.Playlist;
import com.evvolia.app.model.Song;
import com.evvolia.app.model.UserInfo;
import com.evvolia.app.util.Logger;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;


public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final Object first;

    /**
     * Decides how first and second are cast in onClick; a code that does not match the objects
     * passed in fails with ClassCastException.
     */
    public final int action;

    public final Object second;

    public DialogClickHandler(Object first, int action, Object second) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.action;
        Object second = this.second;
        Object first = this.first;
        switch (action) {
            case 0:
                // For code 0, first is the Song and second the FavoritesFragment.
                Song song = (Song) first;
                FavoritesFragment favoritesFragment = (FavoritesFragment) second;
                Intrinsics.checkNotNullParameter(song, "$song");
                DownloadManager.Companion.getInstance().deleteDownloadedSong(song);
                Toast.makeText(favoritesFragment.requireContext(), "已删除缓存", Toast.LENGTH_SHORT).show();
                // If the fragment never assigned its adapter, this throws after the file is
                // already deleted and the toast shown.
                RecyclerView.Adapter songAdapter = favoritesFragment.songAdapter;
                if (songAdapter != null) {
                    songAdapter.notifyDataSetChanged();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("songAdapter");
                    throw null;
                }
            case 1:
                MusicPlayerFragment musicPlayerFragment = (MusicPlayerFragment) first;
                Context context = (Context) second;
                // Nothing is written here: the offset is read from lyricDelayMs and only logged
                // and shown through formatOffset.
                Logger.INSTANCE.d("MusicPlayerFragment", "用户设定歌词偏移: " + musicPlayerFragment.lyricDelayMs + "ms");
                Toast.makeText(context, "已设置偏移 ".concat(MusicPlayerFragment.formatOffset(musicPlayerFragment.lyricDelayMs)), Toast.LENGTH_SHORT).show();
                return;
            case 2:
                PlaylistsFragment playlistsFragment = (PlaylistsFragment) first;
                Playlist playlist = (Playlist) second;
                Intrinsics.checkNotNullParameter(playlist, "$playlist");
                PlaylistManager playlistManager = (PlaylistManager) playlistsFragment.playlistManager.getValue();
                String id = playlist.getId();
                PlaylistActionHandler playlistActionHandler = new PlaylistActionHandler(playlistsFragment, 2);
                // getClass() only forces a NullPointerException when the manager is null.
                playlistManager.getClass();
                Intrinsics.checkNotNullParameter(id, "playlistId");
                UserInfo userInfo = AuthManager.Companion.getInstance().getCurrentUser();
                // The case-sensitive local_ prefix is checked before the login, so local playlists
                // are removed even when signed out, with success reported at once and no request
                // sent.
                if (StringsKt.startsWith(id, "local_", false)) {
                    Logger.INSTANCE.w("PlaylistManager", "本地歌单，从本地删除");
                    playlistManager.removePlaylist(id);
                    playlistActionHandler.invoke(Boolean.TRUE);
                    return;
                } else if (userInfo == null) {
                    Logger.INSTANCE.w("PlaylistManager", "未登录，无法删除歌单");
                    playlistActionHandler.invoke(Boolean.FALSE);
                    return;
                } else {
                    Logger.INSTANCE.d("PlaylistManager", "删除歌单: ".concat(id));
                    AuthApi.DeletePlaylistRequest deletePlaylistRequest = new AuthApi.DeletePlaylistRequest(userInfo.getUserId(), id);
                    AuthApi authApi = playlistManager.authApi;
                    if (authApi == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("authApi");
                        throw null;
                    }
                    // The callback keeps the manager, id and handler, so the later outcome reaches
                    // the same PlaylistActionHandler.
                    PlaylistDeleteCallback playlistDeleteCallback = new PlaylistDeleteCallback(playlistManager, id, playlistActionHandler);
                    authApi.deletePlaylist(deletePlaylistRequest).enqueue(playlistDeleteCallback);
                    return;
                }
            default:
                // Reached for every code other than 0, 1 and 2; first is the
                // SharedPlaylistFragment and second the shared song.
                SharedPlaylistFragment sharedPlaylistFragment = (SharedPlaylistFragment) first;
                AuthApi.SharedSong sharedSong = (AuthApi.SharedSong) second;
                Intrinsics.checkNotNullParameter(sharedSong, "$sharedSong");
                PlaylistManager playlistManager2 = (PlaylistManager) sharedPlaylistFragment.playlistManager.getValue();
                String songId = sharedSong.getSong_id();
                PlaylistToastCallback playlistToastCallback = new PlaylistToastCallback(sharedPlaylistFragment);
                playlistManager2.getClass();
                Intrinsics.checkNotNullParameter(songId, "songId");
                UserInfo userInfo2 = AuthManager.Companion.getInstance().getCurrentUser();
                // Unlike playlist deletion there is no local path: signed-out users get false with
                // a sign-in prompt.
                if (userInfo2 == null) {
                    playlistToastCallback.invoke(Boolean.FALSE, "请先登录");
                    return;
                }
                AuthApi.RemoveSharedSongRequest removeSharedSongRequest = new AuthApi.RemoveSharedSongRequest(userInfo2.getUserId(), songId);
                AuthApi authApi2 = playlistManager2.authApi;
                if (authApi2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("authApi");
                    throw null;
                }
                RemoveSharedSongCallback removeSharedSongCallback = new RemoveSharedSongCallback(playlistToastCallback);
                authApi2.removeSharedSong(removeSharedSongRequest).enqueue(removeSharedSongCallback);
                return;
        }
    }
}
