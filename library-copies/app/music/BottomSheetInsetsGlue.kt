// Material bottom sheet code that applies window insets, and a flag set builder; nothing in the app calls it.
// Not compiled.
import com.google.android.material.bottomsheet.BottomSheetBehavior
import m0.a2_2
// ...

    constructor(target: BottomSheetBehavior<*>, built: Boolean) {
        this.target = target
        this.built = built
    }
// ...

    fun build(): g1.o_2 {
        // built is shared with b: once build() sets it, every later b call also copies
        // gestureInsets.d into m and calls O().
        j1.a_2.i(!built)
        built = true
        return g1.o_2(this.target as SparseBooleanArray)
    }
// ...

    override fun b(
        view: View, insets: a2_2, padding: i5.s_2
    ): a2_2 {
        val impl = insets.a
        // 7: 系统栏, 32: 强制系统手势
        val barInsets = impl.f(7)
        val gestureInsets = impl.f(32)
        (target as BottomSheetBehavior<*>).apply {
            // Three fields of barInsets are read as top, right and left. The bottom padding comes
            // from insets.a() instead, and the top value is stored in w on every call.
            val top = barInsets.b
            val right = barInsets.c
            val left = barInsets.a
            w = top
            val isRtl = i5.p_2.c(view)
            // Top padding is never recomputed; setPadding below passes view.paddingTop through
            // unchanged.
            var bottomPadding = view.paddingBottom
            var leftPadding = view.paddingLeft
            var rightPadding = view.paddingRight
            // Each side's padding or margin is rewritten only when its own flag is set. Otherwise
            // the view's current value is kept.
            if (o) bottomPadding = insets.a().also { v = it } + padding.d
            // Under RTL the two horizontal padding values swap sides.
            if (p) leftPadding = left + (if (isRtl) padding.c else padding.a)
            if (q) rightPadding = right + (if (isRtl) padding.a else padding.c)
            // The cast requires the view's layout params to be MarginLayoutParams; any other type
            // throws ClassCastException before padding is set.
            val margin = view.layoutParams as ViewGroup.MarginLayoutParams
            var marginChanged = false
            if (s && margin.leftMargin != left) {
                margin.leftMargin = left
                marginChanged = true
            }
            if (t && margin.rightMargin != right) {
                margin.rightMargin = right
                marginChanged = true
            }
            if (u && margin.topMargin != top) {
                margin.topMargin = top
                marginChanged = true
            }
            // Reassigning layoutParams requests a layout, so it happens only when a margin
            // actually changed.
            if (marginChanged) view.layoutParams = margin
            // setPadding runs on every call, so with no flag set it just writes back the current
            // values.
            view.setPadding(leftPadding, view.paddingTop, rightPadding, bottomPadding)
            if (built) m = gestureInsets.d
            // Example: with o off and built false, only padding and margins change and O() is
            // skipped.
            if (o || built) O()
        }
        return insets
    }
