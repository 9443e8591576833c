package app.song.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ViewIds;

/**
 * Views of one cached-song row, looked up once at creation. The adapter reference lets bind give
 * each checkbox listener this adapter's selection set.
 */
public final class CacheSongViewHolder extends RecyclerView.ViewHolder {
    public final CheckBox checkBox;
    public final ImageView coverImage;
    public final TextView nameText;
    public final TextView artistText;
    public final SongAndPlaylistAdapter adapter;
    public final TextView sizeText;

    /**
     * Each cast throws ClassCastException if the layout gives that id to a different view type.
     */
    public CacheSongViewHolder(SongAndPlaylistAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        View findViewById = view.findViewById(ViewIds.coverImageView);
        this.coverImage = (ImageView) findViewById;
        View findViewById2 = view.findViewById(ViewIds.songNameTextView);
        this.nameText = (TextView) findViewById2;
        View findViewById3 = view.findViewById(ViewIds.artistTextView);
        this.artistText = (TextView) findViewById3;
        View findViewById4 = view.findViewById(ViewIds.sizeTextView);
        this.sizeText = (TextView) findViewById4;
        View findViewById5 = view.findViewById(ViewIds.checkBox);
        this.checkBox = (CheckBox) findViewById5;
    }
}
