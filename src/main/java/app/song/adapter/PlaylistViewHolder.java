/*
 * Caches the views of one playlist row for SongAndPlaylistAdapter in playlist mode: cover, name,
 * song count, optional description and delete button, each looked up once by id. The adapter hides
 * the description and cover per playlist, so every bind sets their visibility again.
 */
package app.song.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ViewIds;

public final class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public final ImageButton deleteButton;
    public final TextView descriptionText;
    public final ImageView coverImage;
    public final TextView infoText;
    public final TextView nameText;
    /**
     * The adapter passed on to this row's PlaylistClickListeners.
     */
    public final SongAndPlaylistAdapter adapter;

    public PlaylistViewHolder(SongAndPlaylistAdapter packageAdapter, View view) {
        super(view);
        this.adapter = packageAdapter;
        this.coverImage = (ImageView) view.findViewById(ViewIds.playlistCover);
        this.nameText = (TextView) view.findViewById(ViewIds.playlistName);
        this.infoText = (TextView) view.findViewById(ViewIds.playlistInfo);
        this.descriptionText = (TextView) view.findViewById(ViewIds.playlistDescription);
        this.deleteButton = (ImageButton) view.findViewById(ViewIds.deleteButton);
    }
}
