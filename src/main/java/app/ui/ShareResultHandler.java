/*
 * Applies the result of a share request, received as a three-argument Kotlin function of success
 * flag, message and remaining count, to the SharedPlaylistFragment. While the fragment is added it
 * always toasts the message, and on success it updates the recommended count, refreshes the quota
 * text and reloads the shared playlist.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import android.widget.Toast;

import com.evvolia.app.SharedPlaylistFragment;

import kotlin.jvm.internal.Lambda;

/**
 * 处理分享结果回调
 */
public final class ShareResultHandler extends Lambda implements Function3 {
    public final SharedPlaylistFragment fragment;

    public ShareResultHandler(SharedPlaylistFragment fragment) {
        super(3);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object success, Object message, Object remainingCount) {
        showResult((Boolean) success, (String) message, (Integer) remainingCount);
        return Unit.INSTANCE;
    }

    public final void showResult(Boolean success, String message, Integer remainingCount) {
        boolean isSuccess = success;
        int remainingCountValue = remainingCount.intValue();

        SharedPlaylistFragment fragment = this.fragment;
        if (fragment.isAdded()) {
            Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                // Example: dailyQuota 5 and remaining 2 set the count to 3; a negative remaining
                // count falls back to incrementing the current count.
                if (remainingCountValue >= 0) {
                    fragment.recommendedCount = fragment.dailyQuota - remainingCountValue;
                } else {
                    fragment.recommendedCount++;
                }
                SharedPlaylistFragment.updateQuotaText(fragment);
                fragment.loadSharedPlaylist();
            }
        }
    }
}
