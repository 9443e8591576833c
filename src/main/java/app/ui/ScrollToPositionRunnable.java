/*
 * Scrolls a RecyclerView so the row at targetIndex sits vertically centered, and is meant to be
 * posted to run later. At run time it acts only if the fragment is still added and its
 * lastScrollLine still equals targetIndex, so a newer scroll request overrides this one.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvolia.app.MusicPlayerFragment;

/**
 * 将列表滚动到目标位置，并使其垂直居中
 */
public final class ScrollToPositionRunnable implements Runnable {
    public final LinearLayoutManager layoutManager;
    public final MusicPlayerFragment fragment;

    public final RecyclerView recyclerView;
    public final int targetIndex;

    public ScrollToPositionRunnable(MusicPlayerFragment fragment, int targetIndex, LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.fragment = fragment;
        this.targetIndex = targetIndex;
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        RecyclerView rv = this.recyclerView;
        MusicPlayerFragment fragment = this.fragment;
        // 目标位置未变化时才滚动
        if (fragment.isAdded() && fragment.lastScrollLine == this.targetIndex) {
            LinearLayoutManager lm = this.layoutManager;
            View view = lm.findViewByPosition(this.targetIndex);
            if (view != null) {
                // Example: a 1000 px list and a 100 px row give offset 450; a row taller than the
                // list gives a negative offset, clamped to 0 so the row's top aligns.
                int offset = rv.getHeight() / 2 - view.getHeight() / 2;
                int clampedOffset = offset < 0 ? 0 : offset;
                lm.scrollToPositionWithOffset(this.targetIndex, clampedOffset);
            }
        }
    }
}
