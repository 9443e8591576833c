package app.ui;

/** 简单的 boolean 回调 */
public interface FlagCallback {
    /**
     * Called with the new boolean value.
     */
    void onChanged(boolean value);
}
