package app.ui;

/**
 * 下载回调接口
 */
public interface DownloadCallback {
    /**
     * Progress arrives together with the downloaded and total amounts.
     */
    void onProgress(int progress, long downloaded, long total);
    void onSuccess(String filePath);
    /** MultiThreadDownloader 以此名报告完成 */
    default void onComplete(String filePath) { onSuccess(filePath); }
    void onError(String error);
}
