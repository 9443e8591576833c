/*
 * Paints a TextView's current text with a horizontal two-color linear gradient spanning the
 * measured width of that text, then redraws the view. Run it after the text is set, because the
 * gradient width is fixed from the text at that moment and CLAMP repeats the end color beyond it.
 */
package app.ui;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * 设置渐变色文本
 */
public final class GradientTextRunnable implements Runnable {

    public final int endColor;

    public final int startColor;

    public final TextView textView;

    public GradientTextRunnable(TextView textView, int startColor, int endColor) {
        this.textView = textView;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public final void run() {
        TextView textView = this.textView;

        String txt = textView.getText().toString();
        Paint paint = textView.getPaint();
        float width = paint.measureText(txt);
        paint.setShader(new LinearGradient(0.0f, 0.0f, width, 0.0f,
            new int[]{this.startColor, this.endColor},
            new float[]{0.0f, 1.0f},
            Shader.TileMode.CLAMP));
        textView.invalidate();
    }
}
