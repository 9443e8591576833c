package app.ui;

/**
 * 多线程下载回调：DownloadCallback 的另一名称，onComplete 即 onSuccess。
 */
public interface DownloadListener extends DownloadCallback {
    void onComplete(String filePath);

    @Override
    default void onSuccess(String filePath) {
        onComplete(filePath);
    }
}
