package app.song.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ViewIds;

/**
 * Views of one playlist row, looked up once at creation. Each cast throws ClassCastException if
 * the layout gives that id to a different view type.
 */
public final class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public final ImageButton deleteButton;
    public final TextView descriptionText;
    public final ImageView coverImage;
    public final TextView infoText;
    public final TextView nameText;
    public final SongAndPlaylistAdapter adapter;

    public PlaylistViewHolder(SongAndPlaylistAdapter packageAdapter, View view) {
        super(view);
        // Kept so bind can build click listeners that reach this adapter's handlers.
        this.adapter = packageAdapter;
        View findViewById = view.findViewById(ViewIds.playlistCover);
        this.coverImage = (ImageView) findViewById;
        View findViewById2 = view.findViewById(ViewIds.playlistName);
        this.nameText = (TextView) findViewById2;
        View findViewById3 = view.findViewById(ViewIds.playlistInfo);
        this.infoText = (TextView) findViewById3;
        View findViewById4 = view.findViewById(ViewIds.playlistDescription);
        this.descriptionText = (TextView) findViewById4;
        View findViewById5 = view.findViewById(ViewIds.deleteButton);
        this.deleteButton = (ImageButton) findViewById5;
    }
}
