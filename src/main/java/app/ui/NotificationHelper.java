/*
 * Static helpers for update notification channels and canvas clipping. The channels are returned
 * without being registered, so a caller must still pass them to NotificationManager.
 */
package app.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class NotificationHelper {

    /**
     * Creates a silent update notification channel.
     */
    public static NotificationChannel createSilentUpdateChannel() {
        // Low importance, so notifications on this channel make no sound.
        return new NotificationChannel("evvolia_silent_update", "\u66f4\u65b0\u4e0b\u8f7d\u8fdb\u5ea6", NotificationManager.IMPORTANCE_LOW);
    }

    public static void enableBadge(NotificationChannel channel) {
        channel.setShowBadge(true);
    }

    public static void clipOutRectangle(Canvas canvas, RectF rect) {
        // Canvas.clipOutRect needs API level 26 or later.
        canvas.clipOutRect(rect);
    }

    /**
     * Creates an update complete notification channel.
     */
    public static NotificationChannel createUpdateCompleteChannel() {
        // High importance, so notifications on this channel can make a sound and show as heads-up.
        return new NotificationChannel("evvolia_update_complete", "\u66f4\u65b0\u5b8c\u6210\u63d0\u9192", NotificationManager.IMPORTANCE_HIGH);
    }
}
