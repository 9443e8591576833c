/*
 * Caches one playlist row's cover, name, info text and delete button, each found once by id,
 * together with the SongListAdapter that created the holder. Binding a recycled row then needs no
 * further layout lookups.
 */
package app.song.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.SongListAdapter;
import app.ui.ViewIds;

public final class PlaylistRowViewHolder extends RecyclerView.ViewHolder {
    public final ImageButton deleteButton;
    public final ImageView coverImage;
    public final TextView infoText;
    public final TextView nameText;
    public final SongListAdapter adapter;

    public PlaylistRowViewHolder(SongListAdapter songListAdapter, View view) {
        super(view);
        this.adapter = songListAdapter;
        this.coverImage = (ImageView) view.findViewById(ViewIds.playlistCover);
        this.nameText = (TextView) view.findViewById(ViewIds.playlistName);
        this.infoText = (TextView) view.findViewById(ViewIds.playlistInfo);
        this.deleteButton = (ImageButton) view.findViewById(ViewIds.deleteButton);
    }
}
