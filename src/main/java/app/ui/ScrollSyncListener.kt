package app.ui

import android.animation.ValueAnimator
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

class ScrollSyncListener(
    private val recyclerView: RecyclerView,
    private val previousValue: Ref.IntRef
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * Scrolls by the change since the last frame. For example, values 0, 30, 50 scroll by 30, then
     * 20. previousValue must start at the animator's start value.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Int

        // 按动画值相对上一帧的增量滚动 RecyclerView
        val delta = value - previousValue.element
        recyclerView.scrollBy(0,delta);

        previousValue.element = value;
    }
}
