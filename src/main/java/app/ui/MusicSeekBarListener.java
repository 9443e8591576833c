/*
 * Connects the player's seek bar to MusicPlayerFragment. While the user drags, the time label
 * follows the thumb, and the actual seek happens once on release. The fragment's userSeeking flag
 * is true between touch start and stop, and binding must be set before any of these callbacks run.
 */
package app.ui;

import android.widget.SeekBar;

import com.evvolia.app.MusicManager;
import com.evvolia.app.MusicPlayerFragment;
import com.evvolia.app.databinding.FragmentMusicPlayerBinding;

import kotlin.jvm.internal.Intrinsics;

public final class MusicSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    public final MusicPlayerFragment fragment;

    public MusicSeekBarListener(MusicPlayerFragment musicPlayerFragment) {
        this.fragment = musicPlayerFragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        MusicPlayerFragment musicPlayerFragment = this.fragment;
        // Progress changes that do not come from the user are ignored here, so only drags rewrite
        // the label.
        if (fromUser) {
            FragmentMusicPlayerBinding fragmentMusicPlayerBinding = musicPlayerFragment.binding;
            if (fragmentMusicPlayerBinding != null) {
                fragmentMusicPlayerBinding.currentPage.currentTimeText.setText(MusicPlayerFragment.formatTime(progress));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        MusicPlayerFragment musicPlayerFragment = this.fragment;
        musicPlayerFragment.userSeeking = true;
        // The auto-download manager is reset at the start of every drag, before the new position
        // is known.
        musicPlayerFragment.getAutoDownloadManager().reset();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        MusicPlayerFragment musicPlayerFragment = this.fragment;
        musicPlayerFragment.userSeeking = false;
        MusicManager musicManager = musicPlayerFragment.getMusicManager();
        FragmentMusicPlayerBinding fragmentMusicPlayerBinding = musicPlayerFragment.binding;
        if (fragmentMusicPlayerBinding != null) {
            // Seeks to the bar's final progress, in the same units the label was formatted from.
            // Positions passed during the drag never reach MusicManager.
            musicManager.seekTo(fragmentMusicPlayerBinding.currentPage.seekBar.getProgress());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
