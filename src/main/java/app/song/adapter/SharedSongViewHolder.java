/*
 * Caches one shared-song row's cover, name, artist, contributor text and remove button, each
 * looked up once by id when the holder is made. It also keeps the SharedSongAdapter that created
 * it, so binding a recycled row needs no further layout searches.
 */
package app.song.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ViewIds;

public final class SharedSongViewHolder extends RecyclerView.ViewHolder {
    public final ImageView coverImage;
    public final TextView nameText;
    public final TextView artistText;
    public final ImageButton removeButton;
    public final TextView contributorText;
    public final SharedSongAdapter adapter;

    public SharedSongViewHolder(SharedSongAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.coverImage = (ImageView) view.findViewById(ViewIds.songCover);
        this.nameText = (TextView) view.findViewById(ViewIds.songName);
        this.artistText = (TextView) view.findViewById(ViewIds.songArtist);
        this.contributorText = (TextView) view.findViewById(ViewIds.contributorText);
        this.removeButton = (ImageButton) view.findViewById(ViewIds.removeButton);
    }
}
