/*
 * Caches the views of one cached-song row (checkbox, cover, name, artist and size text), looking
 * each up once by id at construction. SongAndPlaylistAdapter can then bind a recycled row in song
 * mode without searching the layout again.
 */
package app.song.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ViewIds;

public final class CacheSongViewHolder extends RecyclerView.ViewHolder {
    public final CheckBox checkBox;
    public final ImageView coverImage;
    public final TextView nameText;
    public final TextView artistText;
    /**
     * The owning adapter, handed to the SongCheckListener made each time this row is bound.
     */
    public final SongAndPlaylistAdapter adapter;
    public final TextView sizeText;

    public CacheSongViewHolder(SongAndPlaylistAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.coverImage = view.findViewById(ViewIds.coverImageView);
        this.nameText = view.findViewById(ViewIds.songNameTextView);
        this.artistText = view.findViewById(ViewIds.artistTextView);
        this.sizeText = view.findViewById(ViewIds.sizeTextView);
        this.checkBox = view.findViewById(ViewIds.checkBox);
    }
}
