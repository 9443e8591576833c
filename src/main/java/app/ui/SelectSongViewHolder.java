/*
 * Holds the cover, name and artist views for one row of a song-selection list, looking each one up
 * once when the holder is created. A missing view fails the checkNotNullExpressionValue check at
 * construction time instead of later during binding.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class SelectSongViewHolder extends RecyclerView.ViewHolder {
    /**
     * Keeps the adapter that created this holder.
     */
    public final SongListAdapter adapter;
    public final ImageView coverView;
    public final TextView nameView;
    public final TextView artistView;

    public SelectSongViewHolder(SongListAdapter songListAdapter, View view) {
        super(view);
        this.adapter = songListAdapter;
        View cover = view.findViewById(ViewIds.selectSongCover);
        Intrinsics.checkNotNullExpressionValue(cover, "findViewById(...)");
        this.coverView = (ImageView) cover;
        View name = view.findViewById(ViewIds.selectSongName);
        Intrinsics.checkNotNullExpressionValue(name, "findViewById(...)");
        this.nameView = (TextView) name;
        View artist = view.findViewById(ViewIds.selectSongArtist);
        Intrinsics.checkNotNullExpressionValue(artist, "findViewById(...)");
        this.artistView = (TextView) artist;
    }
}
