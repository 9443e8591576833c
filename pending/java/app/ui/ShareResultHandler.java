package app.ui;

import android.widget.Toast;

import com.evvolia.app.SharedPlaylistFragment;

import m6.Lambda;

/**
 * 处理分享结果回调
 */
public final class ShareResultHandler extends Lambda implements a6.a_2 {
    public final SharedPlaylistFragment this$0;

    public ShareResultHandler(SharedPlaylistFragment fragment) {
        super(3);
        this.this$0 = fragment;
    }

    public final void showResult(Boolean success, String message, Integer remainingCount) {
        // Unboxing requires success and remainingCount to be non-null.
        boolean isSuccess = success;
        int remainingCountValue = remainingCount.intValue();

        SharedPlaylistFragment fragment = this.this$0;
        // Failures only show the toast. Quota and list stay unchanged.
        if (fragment.v()) {
            Toast.makeText(fragment.Q(), message, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                // Known remaining count: quota 5 and remaining 3 give 2. A negative count falls
                // back to counting locally.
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
