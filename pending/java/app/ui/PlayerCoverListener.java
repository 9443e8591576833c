package app.ui;

import com.evvolia.app.MusicPlayerFragment;
import com.evvolia.app.databinding.FragmentMusicPlayerBinding;

/**
 * Watches cover image loading: A() hides the reload hint, and j(), which receives the load error,
 * shows it.
 */
public final class PlayerCoverListener implements i4.h {
    public final int kind;
    public final MusicPlayerFragment fragment;

    public PlayerCoverListener(MusicPlayerFragment musicPlayerFragment, int i) {
        this.kind = i;
        this.fragment = musicPlayerFragment;
    }

    @Override
    public final void A() {
        switch (this.kind) {
            case 0:
                FragmentMusicPlayerBinding fragmentMusicPlayerBinding = this.fragment.binding;
                if (fragmentMusicPlayerBinding != null) {
                    // 8 is View.GONE, so the hint takes no layout space.
                    fragmentMusicPlayerBinding.currentPage.coverReloadText.setVisibility(8);
                    break;
                } else {
                    // A cleared binding makes m6.h.k throw, so this must not fire after the
                    // fragment's views are gone.
                    m6.h.k("binding");
                    throw null;
                }
            default:
                FragmentMusicPlayerBinding fragmentMusicPlayerBinding2 = this.fragment.binding;
                if (fragmentMusicPlayerBinding2 != null) {
                    fragmentMusicPlayerBinding2.currentPage.coverReloadText.setVisibility(8);
                    break;
                } else {
                    m6.h.k("binding");
                    throw null;
                }
        }
    }

    @Override
    public final void j(i4.d_2 error) {
        switch (this.kind) {
            case 0:
                FragmentMusicPlayerBinding fragmentMusicPlayerBinding = this.fragment.binding;
                if (fragmentMusicPlayerBinding != null) {
                    // 0 is View.VISIBLE.
                    fragmentMusicPlayerBinding.currentPage.coverReloadText.setVisibility(0);
                    break;
                } else {
                    m6.h.k("binding");
                    throw null;
                }
            default:
                FragmentMusicPlayerBinding fragmentMusicPlayerBinding2 = this.fragment.binding;
                if (fragmentMusicPlayerBinding2 != null) {
                    fragmentMusicPlayerBinding2.currentPage.coverReloadText.setVisibility(0);
                    break;
                } else {
                    m6.h.k("binding");
                    throw null;
                }
        }
    }
}
