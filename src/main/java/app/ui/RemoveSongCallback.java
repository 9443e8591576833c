/*
 * Handles the Boolean outcome of removing the song at a stored adapter position from the
 * favourites list. On success it deletes that row, notifies the RecyclerView, shows a toast and
 * swaps in the empty text when no songs remain; on failure it only shows a toast.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.evvolia.app.FavoritesFragment;

import app.song.adapter.SongAdapter;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RemoveSongCallback extends Lambda implements Function1 {
    public final FavoritesFragment fragment;
    public final int position;

    public RemoveSongCallback(FavoritesFragment favoritesFragment, int position) {
        super(1);
        this.fragment = favoritesFragment;
        this.position = position;
    }

    @Override
    public final Object invoke(Object result) {
        boolean success = ((Boolean) result).booleanValue();
        // Nothing is touched once the fragment is detached or has no context, since requireContext
        // would then throw.
        if (this.fragment.isAdded() && this.fragment.getContext() != null) {
            if (success) {
                SongAdapter songAdapter = this.fragment.songAdapter;
                // position was captured when the request was made, so it must still index the same
                // song.
                songAdapter.songs.remove(this.position);
                songAdapter.notifyItemRemoved(this.position);
                songAdapter.notifyItemRangeChanged(this.position, songAdapter.songs.size());
                Toast.makeText(this.fragment.requireContext(), "已从歌单中移除", Toast.LENGTH_SHORT).show();

                if (songAdapter.songs.size() == 0) {
                    this.fragment.binding.emptyText.setText("歌单为空");
                    this.fragment.binding.emptyText.setVisibility(View.VISIBLE);
                    this.fragment.binding.favoritesRecyclerView.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(this.fragment.requireContext(), "移除失败", Toast.LENGTH_SHORT).show();
            }
        }

        return Unit.INSTANCE;
    }
}
