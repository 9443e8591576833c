/*
 * Forwards player events to a FloatWindowService so its floating window stays in step: progress
 * ticks update the progress bar, time text and lyric highlight, a new song refreshes the song
 * info, a pause refreshes the play/pause icon, and a stop resets the window to an empty state. The
 * listener keeps no state of its own; every update reads and writes fields on the shared service.
 */
package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvolia.app.FloatWindowService;
import com.evvolia.app.model.Song;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * PlayerListener 实现 - 根据播放事件更新浮窗UI（进度条、时间显示、歌曲信息）
 */
public final class FloatPlayerListener implements PlayerListener {
    public final FloatWindowService service;

    public FloatPlayerListener(FloatWindowService service) {
        this.service = service;
    }

    /**
     * The float window ignores end, error, load, state and queue events.
     */
    @Override
    public void onAutoNextPending() {
    }

    @Override
    public void onProgressChanged(int current, int total) {
        // 播放进度变化 - 更新进度条和时间文本
        ProgressBar progress = this.service.progressBar;
        // Without a progress bar the whole update is dropped, including the time text and lyric
        // highlight.
        if (progress != null) {
            // 更新总时长（如果有效）
            if (total > 0) {
                progress.setMax(total);
            }
            progress.setProgress(current);

            // 更新时间显示
            if (this.service.timeText != null) {
                String currentTime = FloatWindowService.formatTime(current);
                String totalTime = total > 0 ? FloatWindowService.formatTime(total) : "";
                // Example: with total 0, totalTime is empty and the text is only the formatted
                // current position; otherwise both are joined by a slash.
                String timeText = totalTime.length() != 0 ? currentTime + " / " + totalTime : currentTime;
                this.service.timeText.setText(timeText);
            }

            // 更新歌词高亮
            this.service.updateLyric(current);
        }
    }

    @Override
    public void onSongStarted(Song song) {
        // 歌曲开始播放 - 更新歌曲信息
        this.service.updateSongInfo();
    }

    @Override
    public void onPaused() {
        // 更新播放/暂停按钮图标
        this.service.updatePlayPauseIcon();
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onPlaybackStopped() {
        // 播放停止 - 重置浮窗显示
        TextView songNameText = this.service.songNameText;
        // The reset runs only once the song name view exists; it then also clears the lyric text,
        // the lyric lines, the current song id, the progress and the time text.
        if (songNameText != null) {
            // 显示占位文本
            songNameText.setText("暂无播放");
            this.service.lyricText.setText("");
            this.service.lyricLines = CollectionsKt.emptyList();
            this.service.currentSongId = "";
            this.service.progressBar.setProgress(0);
            this.service.timeText.setText("0:00");
        }
    }

    @Override
    public void onLoadingChanged(String message, boolean isLoading) {
    }

    @Override
    public void onStateChanged(PlayMode loopMode) {

    }

    @Override
    public void onQueueChanged(List<Song> playlist) {

    }
}
