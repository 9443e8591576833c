/*
 * Draws its text normally until a karaoke progress arrives. After that it paints in two passes:
 * every line in the plain paint, then the played prefix drawn again on top with a horizontal
 * gradient shader. setKaraokeProgress stores a fraction clamped to 0..1 and redraws only when the
 * value moves by at least the threshold. onDraw turns the fraction into a character count over the
 * whole text, and drawLineSegment draws each layout line up to that count, clipping and shading in
 * the highlight pass. The shared paint's shader is swapped during drawing and restored afterwards.
 */
package com.evvolia.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.Layout
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.abs
import kotlin.math.min

/**
 * 支持逐字高亮效果的TextView
 */
class LyricTextView : AppCompatTextView {

    // 小于 0 表示未启用逐字高亮
    private var karaokeProgress: Float = -1f
    /**
     * These arrays are reused on every draw, and onDraw fills in the two colours before the
     * highlight pass.
     */
    private val gradientColors = IntArray(2)
    private val gradientStops = floatArrayOf(0f, 1f)
    /**
     * The x origin of the text is the left edge inside the padding and any compound drawable.
     */
    private val baseX: Float get() = totalPaddingLeft.toFloat()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    fun setKaraokeProgress(progress: Float) {
        // A negative progress is ignored. The first valid progress turns karaoke drawing on.
        if (progress < 0f) return

        val clamped = progress.coerceIn(0f, 1f)
        // Changes smaller than the threshold skip the redraw. From 0.500, a call with 0.501 is
        // ignored, while 0.502 is drawn.
        if (abs(karaokeProgress - clamped) < KARAOKE_REDRAW_THRESHOLD) {
            return
        }

        karaokeProgress = clamped
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val layout = layout ?: return
        val text = text ?: return
        if (text.isEmpty()) return

        // A negative progress means karaoke is off, so TextView draws normally.
        if (karaokeProgress < 0f) {
            super.onDraw(canvas)
            return
        }

        val paint = paint
        val originalShader = paint.shader

        val lineCount = layout.lineCount
        val totalLength = text.length
        // Progress applies to the whole text, not to each line. For example, 0.4 over 25
        // characters highlights the first 10, which may cross several lines.
        val targetIndex = (karaokeProgress * totalLength).toInt().coerceIn(0, totalLength)

        try {
            paint.shader = null
            for (lineIndex in 0 until lineCount) {
                drawLineSegment(canvas, layout, text, paint, lineIndex, totalLength, highlight = false)
            }

            if (targetIndex > 0) {
                // The played part takes the lyric list's current-line colours, violet to cyan.
                gradientColors[0] = -7643914
                gradientColors[1] = -16337196

                // 在所有行上叠加已播放部分的高亮
                for (lineIndex in 0 until lineCount) {
                    drawLineSegment(canvas, layout, text, paint, lineIndex, targetIndex, highlight = true)
                }
            }
        } finally {
            // Restored in finally, so the shared paint does not leave onDraw with the temporary
            // shader, even if drawing throws.
            paint.shader = originalShader
        }
    }

    private fun drawLineSegment(
        canvas: Canvas,
        layout: Layout,
        text: CharSequence,
        paint: TextPaint,
        lineIndex: Int,
        charIndex: Int,
        highlight: Boolean
    ) {
        val lineStart = layout.getLineStart(lineIndex)
        val lineEnd = layout.getLineEnd(lineIndex)

        // charIndex is an exclusive end over the whole text, so a line starting at or after it has
        // nothing to draw. The plain pass uses the full length, so every line is drawn whole.
        if (lineStart >= charIndex) return

        val safeEnd = min(charIndex, lineEnd)
        val segment = text.subSequence(lineStart, safeEnd)
        if (segment.isEmpty()) return

        val lineTop = layout.getLineTop(lineIndex).toFloat()
        val lineBottom = layout.getLineBottom(lineIndex).toFloat()
        // The layout's own baseline, so extra line spacing does not shift the redrawn text.
        val baseline = layout.getLineBaseline(lineIndex).toFloat()
        val lineWidth = layout.getLineWidth(lineIndex)

        if (highlight) {
            canvas.save()
            // 仅裁剪出已播放的部分
            if (safeEnd < lineEnd) {
                // A prefix that ends mid-line is clipped to its measured width. A fully played
                // line gets its layout width plus 2px of slack.
                val clipWidth = paint.measureText(text.subSequence(lineStart, safeEnd).toString())
                canvas.clipRect(baseX, lineTop, baseX + clipWidth, lineBottom)
            } else {
                canvas.clipRect(baseX, lineTop, baseX + lineWidth + 2f, lineBottom)
            }

            // The gradient spans the full line width whatever the progress, so each character
            // keeps the same colour as the highlight moves forward.
            val gradient = LinearGradient(
                baseX,
                0f,
                baseX + lineWidth,
                0f,
                gradientColors,
                gradientStops,
                Shader.TileMode.CLAMP
            )
            paint.shader = gradient
        }

        canvas.drawText(segment.toString(), baseX, baseline, paint)

        if (highlight) {
            // 恢复
            paint.shader = null
            canvas.restore()
        }
    }

    companion object {
        private const val KARAOKE_REDRAW_THRESHOLD = 0.0015f
    }
}
