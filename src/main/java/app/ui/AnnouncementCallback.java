/*
 * Handles the reply to one announcement poll. An empty or missing title or content counts as
 * absent, and a missing updated_at becomes empty. Only when title and content are both present and
 * updated_at is non-empty and differs from the value captured at construction does it save the new
 * timestamp and open the dialog. Retrofit gives a null body for an unsuccessful HTTP reply, so
 * such a reply is dropped without a log line. Failures are only logged, so the saved timestamp
 * stays unchanged and the next poll can try again.
 */
package app.ui;

import android.content.SharedPreferences;

import com.evvolia.app.MainActivity;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 公告轮询的回调：发现新公告时记录更新时间并弹出公告
public final class AnnouncementCallback implements Callback {
    /**
     * Timestamp captured when the request was queued. A value saved later does not reach this
     * instance.
     */
    public final String lastUpdated;
    public final SharedPreferences prefs;
    public final MainActivity activity;

    public AnnouncementCallback(SharedPreferences prefs, MainActivity activity, String lastUpdated) {
        this.lastUpdated = lastUpdated;
        this.prefs = prefs;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        Logger.INSTANCE.w("MainActivity", "公告轮询失败: " + t.getMessage());
    }

    @Override
    public final void onResponse(Call call, Response response) {
        AuthApi.AnnouncementResponse body = (AuthApi.AnnouncementResponse) response.body();
        if (body != null) {
            String updatedAt = body.getUpdated_at();
            if (updatedAt == null) {
                updatedAt = "";
            }
            String bodyTitle = body.getTitle();
            String title = null;
            if (bodyTitle != null && bodyTitle.length() > 0) {
                title = bodyTitle;
            }
            String bodyContent = body.getContent();
            String content = null;
            if (bodyContent != null && bodyContent.length() > 0) {
                content = bodyContent;
            }
            if (title != null && content != null && updatedAt.length() > 0 && !updatedAt.equals(lastUpdated)) {
                Logger.INSTANCE.i("MainActivity", "检测到新公告: updatedAt=".concat(updatedAt));
                // Saved under the same key that MainTimerTask reads before each poll, and before
                // the dialog opens. A later poll therefore skips this announcement whatever
                // happens to the dialog.
                prefs.edit().putString("announcement_last_updated", updatedAt).apply();
                Integer bodyMinReadSeconds = body.getMin_read_seconds();
                // A missing min_read_seconds falls back to 5 seconds. An explicit 0 is passed
                // through unchanged.
                int minReadSeconds = bodyMinReadSeconds != null ? bodyMinReadSeconds.intValue() : 5;
                MainActivity.showAnnouncementDialog(activity, title, content, prefs, "", minReadSeconds, true);
            }
        }
    }
}
