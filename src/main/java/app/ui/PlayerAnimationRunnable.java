package app.ui;

import com.evvolia.app.MusicPlayerFragment;
import com.evvolia.app.databinding.FragmentMusicPlayerBinding;

/**
 * One runnable for several fragment callbacks, chosen by action. Most are animation end actions.
 */
public final class PlayerAnimationRunnable implements Runnable {
    public final int action;
    public final MusicPlayerFragment fragment;

    public PlayerAnimationRunnable(MusicPlayerFragment musicPlayerFragment, int action) {
        this.action = action;
        this.fragment = musicPlayerFragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                MusicPlayerFragment musicPlayerFragment = this.fragment;
                musicPlayerFragment.startCoverRotation();
                return;
            case 1:
                MusicPlayerFragment musicPlayerFragment2 = this.fragment;
                musicPlayerFragment2.updateCompactLayout();
                return;
            case 2:
                MusicPlayerFragment musicPlayerFragment3 = this.fragment;
                // Cleared before the isAdded check, so the flag resets even when the fragment is
                // detached.
                musicPlayerFragment3.userScrolling = false;
                if (!musicPlayerFragment3.isAdded()) {
                    return;
                }
                // Scrolls only when lyrics are loaded and currentLyricIndex is not negative.
                if (!musicPlayerFragment3.lyricLines.isEmpty() && musicPlayerFragment3.currentLyricIndex >= 0) {
                    musicPlayerFragment3.scrollToLine(musicPlayerFragment3.currentLyricIndex);
                    return;
                }
                return;
            case 3:
                MusicPlayerFragment musicPlayerFragment4 = this.fragment;
                ((FragmentMusicPlayerBinding) musicPlayerFragment4.binding).previewPage.getRoot().setVisibility(4);
                return;
            case 4:
                MusicPlayerFragment musicPlayerFragment5 = this.fragment;
                ((FragmentMusicPlayerBinding) musicPlayerFragment5.binding).previewPage.getRoot().setVisibility(4);
                return;
            case 5:
                MusicPlayerFragment musicPlayerFragment6 = this.fragment;
                // Advances the song, then puts the current page back at rest but transparent. It
                // fades in over 150 ms while the preview fades out, and action 7, the default
                // branch, resets the preview afterwards.
                musicPlayerFragment6.getMusicManager().proceedAutoNext();
                ((FragmentMusicPlayerBinding) musicPlayerFragment6.binding).currentPage.getRoot().setTranslationY(0.0f);
                ((FragmentMusicPlayerBinding) musicPlayerFragment6.binding).currentPage.getRoot().setScaleX(1.0f);
                ((FragmentMusicPlayerBinding) musicPlayerFragment6.binding).currentPage.getRoot().setScaleY(1.0f);
                ((FragmentMusicPlayerBinding) musicPlayerFragment6.binding).currentPage.getRoot().setAlpha(0.0f);
                ((FragmentMusicPlayerBinding) musicPlayerFragment6.binding).currentPage.getRoot().animate().alpha(1.0f).setDuration(150L).start();
                ((FragmentMusicPlayerBinding) musicPlayerFragment6.binding).previewPage.getRoot().animate().alpha(0.0f).setDuration(150L).withEndAction(new PlayerAnimationRunnable(musicPlayerFragment6, 7)).start();
                return;
            // Full preview reset, including hiding its lyric title and list.
            case 6:
                MusicPlayerFragment musicPlayerFragment7 = this.fragment;
                ((FragmentMusicPlayerBinding) musicPlayerFragment7.binding).previewPage.getRoot().setVisibility(4);
                ((FragmentMusicPlayerBinding) musicPlayerFragment7.binding).previewPage.getRoot().setTranslationY(0.0f);
                ((FragmentMusicPlayerBinding) musicPlayerFragment7.binding).previewPage.getRoot().setAlpha(1.0f);
                ((FragmentMusicPlayerBinding) musicPlayerFragment7.binding).previewPage.getRoot().setScaleX(1.0f);
                ((FragmentMusicPlayerBinding) musicPlayerFragment7.binding).previewPage.getRoot().setScaleY(1.0f);
                ((FragmentMusicPlayerBinding) musicPlayerFragment7.binding).previewPage.lyricTitleText.setVisibility(4);
                ((FragmentMusicPlayerBinding) musicPlayerFragment7.binding).previewPage.lyricRecyclerView.setVisibility(4);
                return;
            // Resets the preview's visibility and transform only. Its lyric views keep their
            // state.
            default:
                MusicPlayerFragment musicPlayerFragment8 = this.fragment;
                ((FragmentMusicPlayerBinding) musicPlayerFragment8.binding).previewPage.getRoot().setVisibility(4);
                ((FragmentMusicPlayerBinding) musicPlayerFragment8.binding).previewPage.getRoot().setTranslationY(0.0f);
                ((FragmentMusicPlayerBinding) musicPlayerFragment8.binding).previewPage.getRoot().setAlpha(1.0f);
                ((FragmentMusicPlayerBinding) musicPlayerFragment8.binding).previewPage.getRoot().setScaleX(1.0f);
                ((FragmentMusicPlayerBinding) musicPlayerFragment8.binding).previewPage.getRoot().setScaleY(1.0f);
                return;
        }
    }
}
