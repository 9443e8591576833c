package app.ui;

import app.song.adapter.SharedSongAdapter;
import com.evvolia.app.SharedPlaylistFragment;
import com.evvolia.app.databinding.FragmentSharedPlaylistBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a loaded shared-song list to the fragment's views.
 */
public final class SharedSongsLoadCallback extends m6.i_2 implements l6.l_2 {
    public final SharedPlaylistFragment fragment;

    public SharedSongsLoadCallback(SharedPlaylistFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        List sharedSongsList = (List) obj;
        m6.h.f(sharedSongsList, "songs");
        SharedPlaylistFragment fragment = this.fragment;
        // When fragment.v() is false, the result is dropped and no views are touched.
        if (fragment.v() == false) {
            return a6.m_2.a;
        }

        FragmentSharedPlaylistBinding binding = fragment.binding;
        if (binding == null) {
            m6.h.k("binding");
            throw null;
        }
        // The progress bar is hidden (8) and refreshing is stopped before either branch, so both
        // end for empty and non-empty results.
        binding.progressBar.setVisibility(8);
        FragmentSharedPlaylistBinding binding1 = fragment.binding;
        if (binding1 == null) {
            m6.h.k("binding");
            throw null;
        }
        binding1.swipeRefreshLayout.setRefreshing(false);
        // The fragment keeps this list object itself, while the adapter copies its elements into
        // its own list.
        fragment.sharedSongs = sharedSongsList;
        // For an empty result, the empty text is shown and the list hidden. The adapter's previous
        // contents are left as they were.
        if (sharedSongsList.isEmpty()) {
            FragmentSharedPlaylistBinding binding2 = fragment.binding;
            if (binding2 == null) {
                m6.h.k("binding");
                throw null;
            }
            binding2.emptyText.setVisibility(0);
            FragmentSharedPlaylistBinding binding3 = fragment.binding;
            if (binding3 == null) {
                m6.h.k("binding");
                throw null;
            }
            binding3.sharedSongsRecyclerView.setVisibility(8);
        } else {
            FragmentSharedPlaylistBinding binding2 = fragment.binding;
            if (binding2 == null) {
                m6.h.k("binding");
                throw null;
            }
            binding2.emptyText.setVisibility(8);
            FragmentSharedPlaylistBinding binding3 = fragment.binding;
            if (binding3 == null) {
                m6.h.k("binding");
                throw null;
            }
            binding3.sharedSongsRecyclerView.setVisibility(0);
            SharedSongAdapter songAdapter = fragment.songAdapter;
            if (songAdapter != null) {
                ArrayList songs = songAdapter.songs;
                songs.clear();
                songs.addAll(sharedSongsList);
                songAdapter.notifyDataSetChanged();
            } else {
                m6.h.k("songAdapter");
                throw null;
            }
        }
        return a6.m_2.a;
    }
}
