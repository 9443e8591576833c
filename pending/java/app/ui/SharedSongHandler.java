package app.ui;

import android.widget.Toast;

import com.evvolia.app.MusicManager;
import com.evvolia.app.SharedPlaylistFragment;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.Song;
import com.evvolia.app.util.Logger;

public final class SharedSongHandler extends m6.i_2 implements l6.l_2 {
    public final SharedPlaylistFragment fragment;

    public SharedSongHandler(SharedPlaylistFragment sharedPlaylistFragment) {
        super(1);
        this.fragment = sharedPlaylistFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        AuthApi.SharedSong sharedSong = (AuthApi.SharedSong) obj;
        m6.h.f(sharedSong, "sharedSong");
        MusicManager.Companion.getClass();
        boolean updateRequired = MusicManager.isUpdateRequired;
        SharedPlaylistFragment sharedPlaylistFragment = this.fragment;
        // While an update is required, only a toast is shown and nothing is played.
        if (updateRequired) {
            Toast.makeText(sharedPlaylistFragment.Q(), "请先更新到最新版本", 0).show();
        } else {
            Song song = sharedSong.toSong();
            Logger.INSTANCE.d("SharedPlaylistFragment", android.support.v4.media.i_2.k("播放共享歌曲: ", song.getName(), ", 专辑: ", song.getAlbum()));
            Toast.makeText(sharedPlaylistFragment.Q(), "正在加载: " + song.getName(), 0).show();
            // Fetching and playback continue in SharedSongUrlCoroutine, launched through
            // androidx.lifecycle.h0.a on the fragment, so this callback returns at once.
            w6.v_2.m(androidx.lifecycle.h0.a(sharedPlaylistFragment), null, new SharedSongUrlCoroutine(sharedPlaylistFragment, sharedSong, song, null), 3);
        }
        return a6.m_2.a;
    }
}
