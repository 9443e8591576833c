/*
 * Receives search results for a song from a shared playlist and plays only the exact shared track:
 * both result and error callbacks hop to the main thread, where a matching result is played
 * through SharedPlaylistFragment and any other outcome shows a toast.
 */
package app.ui;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evvolia.app.SharedPlaylistFragment;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.api.MusicSearchApi;
import com.evvolia.app.model.Song;
import com.evvolia.app.util.Logger;

import java.util.Iterator;
import java.util.List;

// SharedPlaylistFragment 播放共享歌曲时的搜索回调
public final class SharedSongSearchListener implements MusicSearchApi.SearchListener {
    public final SharedPlaylistFragment fragment;
    public final AuthApi.SharedSong sharedSong;
    public final Song requestedSong;

    public SharedSongSearchListener(SharedPlaylistFragment fragment, AuthApi.SharedSong sharedSong, Song requestedSong) {
        this.fragment = fragment;
        this.sharedSong = sharedSong;
        this.requestedSong = requestedSong;
    }

    @Override
    public void onSearchResultFound(Song foundSong) {
        // Single results are ignored; playback is decided only from the full list in onSuccess.
        Intrinsics.checkNotNullParameter(foundSong, "foundSong");
    }

    @Override
    public void onSuccess(List songs) {
        Intrinsics.checkNotNullParameter(songs, "songs");
        // The search reports on an IO thread; playing and toasts run on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> playMatch(songs));
    }

    private void playMatch(List<Song> songs) {
        Song match = null;
        Iterator<Song> iter = songs.iterator();
        // 只接受来源一致（或未指定来源）且 id 对应共享歌曲的结果
        while (iter.hasNext()) {
            Song next = iter.next();
            String requestedSource = this.requestedSong.getSource();
            // An empty requested source accepts any source. With a shared song id of 123, ids 123
            // and x_123 match while 1234 does not; the first match in list order wins.
            if ((requestedSource.length() == 0 || Intrinsics.areEqual(next.getSource(), this.requestedSong.getSource())) && (Intrinsics.areEqual(next.getId(), this.sharedSong.getSong_id()) || StringsKt.endsWith(next.getId(), "_" + this.sharedSong.getSong_id(), false))) {
                match = next;
                break;
            }
        }
        if (match != null) {
            Logger.INSTANCE.d("SharedPlaylistFragment", "精确匹配到共享歌曲: " + match.getName() + " (" + match.getId() + ")");
            SharedPlaylistFragment.playSharedSong(this.fragment, match);
            return;
        }
        // No other result is played as a fallback, so a different version of the song is not
        // started.
        Logger.INSTANCE.w("SharedPlaylistFragment", "搜索结果中无共享歌曲(" + this.sharedSong.getSong_id() + ")，放弃播放避免切版本");
        Toast.makeText(this.fragment.requireContext(), "获取播放链接失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String error) {
        Intrinsics.checkNotNullParameter(error, "error");
        new Handler(Looper.getMainLooper()).post(() -> showError(error));
    }

    private void showError(String error) {
        Logger.INSTANCE.e("SharedPlaylistFragment", "搜索播放URL失败: " + error);
        // requireContext throws if the fragment has been detached before this posted task runs.
        Toast.makeText(this.fragment.requireContext(), "播放失败: " + error, Toast.LENGTH_SHORT).show();
    }
}
