/*
 * Writes two pieces of fragment state from scroll-state changes: the userScrolling flag and the
 * lyricScrollResumeTask pending on mainHandler.
 */
package recycler;

import androidx.recyclerview.widget.RecyclerView;

import com.evvolia.app.MusicPlayerFragment;

/**
 * Pauses the lyric auto-scroll while the user drags the list. Three seconds after the list comes
 * to rest, the fragment's lyricScrollResumeTask clears userScrolling and centres the current line again.
 */
public final class LyricScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final MusicPlayerFragment fragment;

    public LyricScrollListener(int kind, MusicPlayerFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        MusicPlayerFragment fragment = this.fragment;
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            fragment.userScrolling = true;
            // Removing the pending task means a drag that starts during the wait restarts the
            // three seconds from the next rest.
            fragment.mainHandler.removeCallbacks(fragment.lyricScrollResumeTask);
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE && fragment.userScrolling) {
            // Coming to rest without a prior drag, as after a scroll made by code, posts nothing
            // because userScrolling is false.
            fragment.mainHandler.postDelayed(fragment.lyricScrollResumeTask, 3000L);
        }
    }
}
