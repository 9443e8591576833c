package app.song.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.SongListAdapter;
import app.ui.ViewIds;

/**
 * Playlist row for SongListAdapter, like PlaylistViewHolder but without a description view. Views
 * are looked up once, and a mismatched view type at an id fails the cast.
 */
public final class PlaylistRowViewHolder extends RecyclerView.ViewHolder {
    public final ImageButton deleteButton;
    public final ImageView coverImage;
    public final TextView infoText;
    public final TextView nameText;
    public final SongListAdapter adapter;

    public PlaylistRowViewHolder(SongListAdapter songListAdapter, View view) {
        super(view);
        this.adapter = songListAdapter;
        View findViewById = view.findViewById(ViewIds.playlistCover);
        this.coverImage = (ImageView) findViewById;
        View findViewById2 = view.findViewById(ViewIds.playlistName);
        this.nameText = (TextView) findViewById2;
        View findViewById3 = view.findViewById(ViewIds.playlistInfo);
        this.infoText = (TextView) findViewById3;
        View findViewById4 = view.findViewById(ViewIds.deleteButton);
        this.deleteButton = (ImageButton) findViewById4;
    }
}
