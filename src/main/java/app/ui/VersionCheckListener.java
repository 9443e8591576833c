/*
 * Besides VersionInfo, onVersionChecked passes three separate values: hasUpdate, versionGap and
 * forceUpdate.
 */
package app.ui;

/**
 * Receives the outcome of a version check: either an error message or the parsed version details.
 */
public interface VersionCheckListener {
    void onError(String error);
    void onVersionChecked(VersionInfo info, boolean hasUpdate, int versionGap, boolean forceUpdate);
}
