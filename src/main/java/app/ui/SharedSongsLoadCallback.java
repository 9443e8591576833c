/*
 * Applies a loaded list of shared songs to the shared playlist fragment once loading ends. It
 * stops the loading indicators and stores the list on the fragment. It then either shows the
 * empty-state text or shows the list and refills the adapter. Each view access rereads
 * fragment.binding and throws if it is still null, so this must run only after the binding has
 * been set.
 */
package app.ui;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import android.view.View;

import app.song.adapter.SharedSongAdapter;
import com.evvolia.app.SharedPlaylistFragment;
import com.evvolia.app.databinding.FragmentSharedPlaylistBinding;

import java.util.ArrayList;
import java.util.List;

public final class SharedSongsLoadCallback extends Lambda implements Function1 {
    public final SharedPlaylistFragment fragment;

    public SharedSongsLoadCallback(SharedPlaylistFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        List sharedSongsList = (List) value;
        // A null list fails here, before any state has changed.
        Intrinsics.checkNotNullParameter(sharedSongsList, "songs");
        SharedPlaylistFragment fragment = this.fragment;
        // When fragment.isAdded() is false, the result is dropped and no views are touched.
        if (fragment.isAdded() == false) {
            return Unit.INSTANCE;
        }

        FragmentSharedPlaylistBinding binding = fragment.binding;
        // binding is read again before each view change, so every access does its own null check.
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The progress bar is hidden and refreshing is stopped before either branch, so both
        // end for empty and non-empty results.
        binding.progressBar.setVisibility(View.GONE);
        FragmentSharedPlaylistBinding binding1 = fragment.binding;
        if (binding1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding1.swipeRefreshLayout.setRefreshing(false);
        // The fragment keeps a reference to the given list, while the adapter below receives its
        // elements in its own list.
        fragment.sharedSongs = sharedSongsList;
        // For an empty list only the visibilities change, and the adapter's previous items stay in
        // place behind the hidden list.
        if (sharedSongsList.isEmpty()) {
            FragmentSharedPlaylistBinding binding2 = fragment.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding2.emptyText.setVisibility(View.VISIBLE);
            FragmentSharedPlaylistBinding binding3 = fragment.binding;
            if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding3.sharedSongsRecyclerView.setVisibility(View.GONE);
        } else {
            FragmentSharedPlaylistBinding binding2 = fragment.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding2.emptyText.setVisibility(View.GONE);
            FragmentSharedPlaylistBinding binding3 = fragment.binding;
            if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding3.sharedSongsRecyclerView.setVisibility(View.VISIBLE);
            SharedSongAdapter songAdapter = fragment.songAdapter;
            // If the adapter is missing, this throws after the list has already been made visible.
            if (songAdapter != null) {
                ArrayList songs = songAdapter.sharedSongs;
                // The list is cleared and refilled in place so the adapter keeps its own list
                // object, and notifyDataSetChanged then redraws every row.
                songs.clear();
                songs.addAll(sharedSongsList);
                songAdapter.notifyDataSetChanged();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("songAdapter");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }
}
