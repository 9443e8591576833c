package app.ui;

import com.evvolia.app.model.Song;

import java.util.List;

/**
 * 播放器事件监听器
 */
public interface PlayerListener {

    /** 当前曲目已播完、等待自动切歌：界面播放切换动画后调用 MusicManager.proceedAutoNext() */
    void onAutoNextPending();

    /** 加载状态提示 message: 提示文字, isLoading: 是否正在加载 */
    void onLoadingChanged(String message, boolean isLoading);

    /** 歌曲开始播放 */
    void onSongStarted(Song song);

    /** 播放暂停 */
    void onPaused();

    /** 播放停止 */
    void onPlaybackStopped();

    /** 播放进度更新 positionMs: 当前位置, durationMs: 总时长 */
    void onProgressChanged(int positionMs, int durationMs);

    /** 队列变更 */
    void onQueueChanged(List<Song> queue);

    /** 播放模式变更 */
    void onStateChanged(PlayMode mode);

    /** 播放错误 */
    void onError(String errorMessage);
}
