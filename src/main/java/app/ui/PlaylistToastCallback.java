/*
 * Callback taking a success flag and a message, as Boolean and String. It shows the message as a
 * toast and, on success, lowers the fragment's recommendation count and reloads the shared
 * playlist.
 */
package app.ui;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import android.widget.Toast;

import com.evvolia.app.SharedPlaylistFragment;

public final class PlaylistToastCallback extends Lambda implements Function2 {
    public final SharedPlaylistFragment fragment;

    public PlaylistToastCallback(SharedPlaylistFragment fragment) {
        super(2);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object success, Object message) {
        boolean booleanValue = ((Boolean) success).booleanValue();
        String text = (String) message;
        SharedPlaylistFragment sharedPlaylistFragment = this.fragment;
        // Skips everything once the fragment is detached, since requireContext would throw.
        if (sharedPlaylistFragment.isAdded()) {
            Toast.makeText(sharedPlaylistFragment.requireContext(), text, Toast.LENGTH_SHORT).show();
            if (booleanValue) {
                int count = sharedPlaylistFragment.recommendedCount - 1;
                // The count is clamped at zero: a count of 0 would become -1 and is reset to 0.
                if (count < 0) {
                    count = 0;
                }
                sharedPlaylistFragment.recommendedCount = count;
                SharedPlaylistFragment.updateQuotaText(sharedPlaylistFragment);
                sharedPlaylistFragment.loadSharedPlaylist();
            }
        }
        return Unit.INSTANCE;
    }
}
