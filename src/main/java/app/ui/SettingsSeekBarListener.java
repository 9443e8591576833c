/*
 * Seek-bar listener with two modes fixed by the constructor. Mode 0 turns the bar into a lyric
 * offset for MusicPlayerFragment, and mode 1 sets how many favourite songs ProfileFragment keeps
 * cached. Offset changes apply live while dragging. The cache count is only held in the fragment
 * during a drag and is saved and enforced when the drag ends.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolia.app.FavoriteManager;
import com.evvolia.app.MusicPlayerFragment;
import com.evvolia.app.ProfileFragment;
import com.evvolia.app.model.Song;

import java.util.List;

public final class SettingsSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    public final int mode;
    public final TextView textView;

    /**
     * The two constructors swap roles. In mode 0, holder is the MusicPlayerFragment and view the
     * header TextView; in mode 1, holder is the SharedPreferences and view the ProfileFragment.
     */
    public final Object holder;
    public final Object view;

    public SettingsSeekBarListener(TextView textView, MusicPlayerFragment holder, TextView headerText) {
        this.mode = 0;
        this.textView = textView;
        this.holder = holder;
        this.view = headerText;
    }

    public SettingsSeekBarListener(ProfileFragment profileFragment, TextView cacheCountText, SharedPreferences prefs) {
        this.mode = 1;
        this.view = profileFragment;
        this.textView = cacheCountText;
        this.holder = prefs;
    }

    private final void onStartTrackingTouchForOffset(SeekBar seekBar) {}

    private final void onStartTrackingTouchForCache(SeekBar seekBar) {}

    private final void onStopTrackingTouchForOffset(SeekBar seekBar) {}

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.mode) {
            case 0:
                // Progress steps of 100 ms, centred so that 20 means no offset.
                long offsetMs = (progress * 100) - 2000;
                // Progress 25 gives 500 ms and progress 15 gives -500 ms. The label always
                // updates, but the fragment changes only for user changes.
                this.textView.setText(MusicPlayerFragment.formatOffset(offsetMs));
                if (fromUser) {
                    ((MusicPlayerFragment) this.holder).lyricDelayMs = offsetMs;
                    ((TextView) this.view).setText("调整歌词同步（当前偏移: " + MusicPlayerFragment.formatOffset(offsetMs) + "）\n正数=歌词延后 | 负数=歌词提前");
                    return;
                }
                return;
            default:
                ProfileFragment profileFragment = (ProfileFragment) this.view;
                // The count follows every change, including ones not made by the user, but nothing
                // is saved until the drag stops.
                profileFragment.cacheCount = progress;
                profileFragment.updateCacheCountText(this.textView);
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
            switch (this.mode) {
                case 0:
                    break;
                default:
                    break;
            }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Mode 0 has nothing to do on release, because the offset was already applied while
        // dragging.
        switch (this.mode) {
            case 0:
                break;
            // The count is saved before the empty check, so it persists even with no favourites,
            // in which case no toast is shown.
            default:
                ((android.content.SharedPreferences) this.holder).edit().putInt("cache_count", ((ProfileFragment) this.view).cacheCount).apply();
                ProfileFragment fragment = (ProfileFragment) this.view;
                List<Song> downloadableSongs = fragment.getFavoriteManager().getFavoriteSongs();
                if (downloadableSongs.isEmpty()) {
                    return;
                }
                int count = fragment.cacheCount;
                // Zero removes every downloaded favourite. A count below totalCacheableSongs keeps
                // the first count songs, so with 10 favourites and a count of 3, the songs at
                // indexes 3 to 9 are deleted. Otherwise nothing is removed, but the toast still
                // appears.
                if (count == 0) {
                    fragment.deleteDownloadedSongs(downloadableSongs);
                } else if (count < fragment.totalCacheableSongs) {
                    fragment.deleteDownloadedSongs(kotlin.collections.CollectionsKt.drop(downloadableSongs, count));
                }
                Toast.makeText(fragment.requireContext(), "缓存设置已应用", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
