/*
 * A Runnable whose kind picks one of two jobs on the activity: kind 0 paints the version label,
 * and any other kind runs the permission check at start-up.
 */
package app.ui;

import android.content.pm.PackageManager;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.widget.TextView;

import com.evvolia.app.MainActivity;

public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // paint the version label with a horizontal gradient
                TextView textView = activity.getBinding().versionText;
                String text = textView.getText().toString();
                // Empty text or a zero measured width is left alone, since the gradient runs from
                // x 0 to the text width and both ends would coincide.
                if (text.length() > 0) {
                    Paint paint = textView.getPaint();
                    float textWidth = paint.measureText(text);
                    if (textWidth > 0.0f) {
                        // The gradient goes from primary_light at the left edge to accent at the
                        // right edge of the text, and CLAMP keeps the end colors beyond that span.
                        paint.setShader(new LinearGradient(0.0f, 0.0f, textWidth, 0.0f, new int[]{activity.getColor(ColorResources.primary_light), activity.getColor(ColorResources.accent)}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP));
                        // Changing the paint's shader does not redraw the view by itself, hence
                        // the invalidate.
                        textView.invalidate();
                    }
                }
                return;
            default:
                // request the first missing permission set, if any
                // On API 33 and above, audio-media and notification permissions are needed; below
                // that, a single storage permission.
                String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{"android.permission.READ_MEDIA_AUDIO", "android.permission.POST_NOTIFICATIONS"} : new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
                int length = permissions.length;
                int i = 0;
                while (i < length) {
                    // Granted permissions are skipped.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                        i++;
                        continue;
                    }
                    // Once anything is missing the whole array is requested, including any entry
                    // already granted: two entries go through settingsLauncher, a single one
                    // through permissionLauncher.
                    if (permissions.length > 1) {
                        activity.settingsLauncher.launch(permissions);
                    } else {
                        activity.permissionLauncher.launch(permissions[0]);
                    }
                    // Leaving the loop early keeps i below length, so onPermissionsReady is not
                    // called from here.
                    break;
                }
                // Nothing was missing, so no launcher answers: start-up continues here.
                if (i == length) {
                    activity.onPermissionsReady();
                }
                return;
        }
    }
}
