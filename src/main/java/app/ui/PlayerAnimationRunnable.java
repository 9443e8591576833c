/*
 * Performs one of several follow-up steps on the music player fragment, chosen by an action code
 * fixed at construction, so one Runnable type can serve as the end action of different animations.
 * Codes 0 to 2 call into the fragment, while 3, 4, 6 and every other code hide the preview page.
 * Code 5 advances playback and chains code 7 when its fade ends.
 */
package app.ui;

import android.view.View;

import com.evvolia.app.MusicPlayerFragment;

public final class PlayerAnimationRunnable implements Runnable {
    public final int action;
    public final MusicPlayerFragment fragment;

    public PlayerAnimationRunnable(MusicPlayerFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                fragment.startCoverRotation();
                return;
            case 1:
                fragment.updateCompactLayout();
                return;
            case 2:
                // userScrolling is cleared before the isAdded check, so it resets even on a
                // detached fragment; the scroll happens only when lyrics exist and the current
                // line index is 0 or above.
                fragment.userScrolling = false;
                if (!fragment.isAdded()) {
                    return;
                }
                if (!fragment.lyricLines.isEmpty() && fragment.currentLyricIndex >= 0) {
                    fragment.scrollToLine(fragment.currentLyricIndex);
                    return;
                }
                return;
            case 3:
                fragment.binding.previewPage.getRoot().setVisibility(View.INVISIBLE);
                return;
            case 4:
                fragment.binding.previewPage.getRoot().setVisibility(View.INVISIBLE);
                return;
            case 5:
                fragment.getMusicManager().proceedAutoNext();
                fragment.binding.currentPage.getRoot().setTranslationY(0.0f);
                fragment.binding.currentPage.getRoot().setScaleX(1.0f);
                fragment.binding.currentPage.getRoot().setScaleY(1.0f);
                // The current page returns to rest size but starts transparent, so the new song
                // fades in over 150 ms while the preview fades out.
                fragment.binding.currentPage.getRoot().setAlpha(0.0f);
                fragment.binding.currentPage.getRoot().animate().alpha(1.0f).setDuration(150L).start();
                fragment.binding.previewPage.getRoot().animate().alpha(0.0f).setDuration(150L).withEndAction(new PlayerAnimationRunnable(fragment, 7)).start();
                return;
            case 6:
                fragment.binding.previewPage.getRoot().setVisibility(View.INVISIBLE);
                fragment.binding.previewPage.getRoot().setTranslationY(0.0f);
                fragment.binding.previewPage.getRoot().setAlpha(1.0f);
                fragment.binding.previewPage.getRoot().setScaleX(1.0f);
                fragment.binding.previewPage.getRoot().setScaleY(1.0f);
                // Code 6 also hides the preview's lyric title and list, which the default case
                // leaves alone.
                fragment.binding.previewPage.lyricTitleText.setVisibility(View.INVISIBLE);
                fragment.binding.previewPage.lyricRecyclerView.setVisibility(View.INVISIBLE);
                return;
            default:
                fragment.binding.previewPage.getRoot().setVisibility(View.INVISIBLE);
                fragment.binding.previewPage.getRoot().setTranslationY(0.0f);
                fragment.binding.previewPage.getRoot().setAlpha(1.0f);
                fragment.binding.previewPage.getRoot().setScaleX(1.0f);
                fragment.binding.previewPage.getRoot().setScaleY(1.0f);
                return;
        }
    }
}
