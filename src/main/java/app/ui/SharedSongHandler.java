/*
 * Handles a tap on a shared song in a SharedPlaylistFragment. It refuses to play while
 * MusicManager.isUpdateRequired is set. Otherwise it converts the shared song to a Song, logs and
 * announces it, then hands off to SharedSongUrlCoroutine.
 */
package app.ui;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import android.widget.Toast;

import com.evvolia.app.MusicManager;
import com.evvolia.app.SharedPlaylistFragment;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.Song;
import com.evvolia.app.util.Logger;

public final class SharedSongHandler extends Lambda implements Function1 {
    public final SharedPlaylistFragment fragment;

    public SharedSongHandler(SharedPlaylistFragment sharedPlaylistFragment) {
        super(1);
        this.fragment = sharedPlaylistFragment;
    }

    @Override
    public final Object invoke(Object value) {
        AuthApi.SharedSong sharedSong = (AuthApi.SharedSong) value;
        // Throws if the argument is null, before the update flag is read.
        Intrinsics.checkNotNullParameter(sharedSong, "sharedSong");
        MusicManager.Companion.getClass();
        boolean updateRequired = MusicManager.isUpdateRequired;
        SharedPlaylistFragment sharedPlaylistFragment = this.fragment;
        if (updateRequired) {
            // The toast asks the user to update to the latest version first; 0 is the short
            // duration, and nothing is played.
            Toast.makeText(sharedPlaylistFragment.requireContext(), "请先更新到最新版本", 0).show();
        } else {
            Song song = sharedSong.toSong();
            // The debug line records the song name and album under the SharedPlaylistFragment tag,
            // and the toast that follows reads "loading:" plus the name.
            Logger.INSTANCE.d("SharedPlaylistFragment", "播放共享歌曲: " + song.getName() + ", 专辑: " + song.getAlbum());
            Toast.makeText(sharedPlaylistFragment.requireContext(), "正在加载: " + song.getName(), Toast.LENGTH_SHORT).show();
            // Fetching and playback continue in SharedSongUrlCoroutine, launched in the
            // fragment's lifecycle scope, so this callback returns at once.
            SharedSongUrlCoroutine.launch(sharedPlaylistFragment, sharedSong, song);
        }
        return Unit.INSTANCE;
    }
}
