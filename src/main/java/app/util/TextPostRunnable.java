/*
 * Posted to the TextView when its row was bound before the text could be measured. run re-checks
 * the tag, measures text with the view's own Paint and installs a horizontal two-color
 * LinearGradient that spans exactly the text width; CLAMP makes anything beyond that width keep
 * the end color.
 */
package app.util;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * Deferred gradient for a current lyric line whose text had no measured width yet. It applies only
 * while the view's tag still names the same position, so a recycled row is left alone.
 */
public final class TextPostRunnable implements Runnable {
    public final TextView textView;
    public final int position;
    public final String text;
    public final int kind;

    public TextPostRunnable(TextView textView, int position, String text, int kind) {
        this.textView = textView;
        this.position = position;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!Integer.valueOf(this.position).equals(this.textView.getTag())) {
            return;
        }
        Paint paint = this.textView.getPaint();
        float width = paint.measureText(this.text);
        // A zero width, such as for empty text, leaves the paint untouched. The shader is set on
        // the view's own Paint, so it stays until something replaces it.
        if (width > 0.0f) {
            paint.setShader(new LinearGradient(0.0f, 0.0f, width, 0.0f, new int[]{-7643914, -16337196}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP));
            this.textView.invalidate();
        }
    }
}
