/*
 * Turns the daily announcement request into a dialog on both outcomes. onResponse derives the
 * title, content and minimum read time from the body, each with its own default. It stores the
 * server's updated_at when present, then calls MainActivity.showAnnouncementDialog with the
 * preferences and date it was built with. onFailure calls the same method with fixed texts and
 * never writes preferences.
 */
package app.ui;

import android.content.SharedPreferences;

import com.evvolia.app.MainActivity;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the daily announcement whether or not the fetch works, and falls back to built-in text
 * when fields are missing.
 */
public final class DailyAnnouncementCallback implements Callback<AuthApi.AnnouncementResponse> {
    public final MainActivity activity;
    public final SharedPreferences preferences;
    public final String todayDate;

    /**
     * The constructor takes preferences before activity, unlike the field order.
     */
    public DailyAnnouncementCallback(SharedPreferences preferences, MainActivity activity, String todayDate) {
        this.activity = activity;
        this.preferences = preferences;
        this.todayDate = todayDate;
    }

    @Override
    public final void onFailure(Call<AuthApi.AnnouncementResponse> call, Throwable t) {
        Logger.INSTANCE.w("MainActivity", "公告拉取失败: " + t.getMessage());
        // On a network failure, the default title and welcome text are shown with a 5 second
        // minimum read time.
        MainActivity.showAnnouncementDialog(this.activity, "重要通知", "欢迎使用 EvvoLia！", this.preferences, this.todayDate, 5, false);
    }

    @Override
    public final void onResponse(Call<AuthApi.AnnouncementResponse> call, Response<AuthApi.AnnouncementResponse> response) {
        // A non-2xx response has no body here, so every field below takes its default.
        AuthApi.AnnouncementResponse body = response.body();
        // Title falls back to the default title in three cases: null body, null title, or empty
        // title. For example, a title of "" ends as the default.
        String title;
        if (body != null) {
            title = body.getTitle();
            if (title != null) {
                // An empty title is treated like a missing one and replaced by the default title.
                if (title.length() <= 0) {
                    title = null;
                }
                if (title == null) {
                    title = "重要通知";
                }
            } else {
                title = "重要通知";
            }
        } else {
            title = "重要通知";
        }
        // Content starts as the placeholder and is replaced only by a non-empty server value.
        String content = "暂无公告内容";
        if (body != null) {
            String bodyContent = body.getContent();
            if (bodyContent != null) {
                // Empty content also falls back to the placeholder text.
                String nonEmptyContent = bodyContent.length() > 0 ? bodyContent : null;
                if (nonEmptyContent != null) {
                    content = nonEmptyContent;
                }
            }
        }
        // A server value of 0 is kept as 0, because only null selects the 5 second default.
        Integer bodyMinReadSeconds = body != null ? body.getMin_read_seconds() : null;
        // Without min_read_seconds the dialog uses 5 seconds.
        int minReadSeconds = bodyMinReadSeconds != null ? bodyMinReadSeconds.intValue() : 5;
        SharedPreferences sharedPreferences = this.preferences;
        String updatedAt = body != null ? body.getUpdated_at() : null;
        // The stored timestamp only changes when the server sends one. Otherwise the previous
        // value is kept.
        if (updatedAt != null) {
            sharedPreferences.edit().putString("announcement_last_updated", updatedAt).apply();
        }
        // Both paths pass false and the same preferences and date, so only the texts and read time
        // differ between them.
        MainActivity.showAnnouncementDialog(this.activity, title, content, sharedPreferences, this.todayDate, minReadSeconds, false);
    }
}
