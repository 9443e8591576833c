package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the cover, name and artist views of one row in the song selection list. They are looked up
 * once, when the holder is built.
 */
public final class SelectSongViewHolder extends RecyclerView.ViewHolder {
    public final SongListAdapter adapter;
    public final ImageView coverView;
    public final TextView nameView;
    public final TextView artistView;

    public SelectSongViewHolder(SongListAdapter songListAdapter, View view) {
        super(view);
        this.adapter = songListAdapter;
        View findViewById = view.findViewById(ViewIds.selectSongCover);
        // A missing view id throws NullPointerException here, at construction, rather than later
        // while binding.
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        ImageView it = (ImageView) findViewById;
        this.coverView = it;
        View findViewById2 = view.findViewById(ViewIds.selectSongName);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        TextView it2 = (TextView) findViewById2;
        this.nameView = it2;
        View findViewById3 = view.findViewById(ViewIds.selectSongArtist);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        TextView it3 = (TextView) findViewById3;
        this.artistView = it3;
    }
}
