/*
 * Receives a download's progress, its resulting file path, or an error message.
 */
package app.ui;

/**
 * 下载回调接口
 */
public interface DownloadCallback {
    void onProgress(int progress, long downloaded, long total);
    void onSuccess(String filePath);
    void onError(String error);
}
