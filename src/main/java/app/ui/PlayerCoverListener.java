/*
 * An image-request listener that shows or hides coverReloadText on the player's current page
 * according to how the cover load ended. It reads the fragment's binding at the moment of each
 * callback rather than holding a view.
 */
package app.ui;

import android.view.View;

import com.evvolia.app.MusicPlayerFragment;
import com.evvolia.app.databinding.FragmentMusicPlayerBinding;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;
import kotlin.jvm.internal.Intrinsics;

/**
 * Watches cover image loading: onSuccess() hides the reload hint, and onError(), which receives the
 * load error, shows it.
 */
public final class PlayerCoverListener implements ImageRequest.Listener {
    /**
     * Both branches of each method do the same work, so kind does not change the behaviour.
     */
    public final int kind;
    public final MusicPlayerFragment fragment;

    public PlayerCoverListener(MusicPlayerFragment musicPlayerFragment, int kind) {
        this.kind = kind;
        this.fragment = musicPlayerFragment;
    }

    /**
     * The request and result are not read; only the fact of success matters.
     */
    @Override
    public final void onSuccess(ImageRequest request, SuccessResult result) {
        switch (this.kind) {
            case 0:
                FragmentMusicPlayerBinding fragmentMusicPlayerBinding = this.fragment.binding;
                if (fragmentMusicPlayerBinding != null) {
                    fragmentMusicPlayerBinding.currentPage.coverReloadText.setVisibility(View.GONE);
                    break;
                } else {
                    // A cleared binding makes Intrinsics throw, so this must not fire after the
                    // fragment's views are gone.
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    // throwUninitializedPropertyAccessException always throws, so this line is
                    // never reached; it only ends the branch for Java's flow checks.
                    throw null;
                }
            default:
                FragmentMusicPlayerBinding fragmentMusicPlayerBinding2 = this.fragment.binding;
                if (fragmentMusicPlayerBinding2 != null) {
                    fragmentMusicPlayerBinding2.currentPage.coverReloadText.setVisibility(View.GONE);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
        }
    }

    @Override
    public final void onError(ImageRequest request, ErrorResult error) {
        switch (this.kind) {
            case 0:
                FragmentMusicPlayerBinding fragmentMusicPlayerBinding = this.fragment.binding;
                if (fragmentMusicPlayerBinding != null) {
                    // After a failed load the text is made visible, the reverse of onSuccess.
                    fragmentMusicPlayerBinding.currentPage.coverReloadText.setVisibility(View.VISIBLE);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            default:
                FragmentMusicPlayerBinding fragmentMusicPlayerBinding2 = this.fragment.binding;
                if (fragmentMusicPlayerBinding2 != null) {
                    fragmentMusicPlayerBinding2.currentPage.coverReloadText.setVisibility(View.VISIBLE);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
        }
    }
}
