/*
 * Handles a tap for SongAndPlaylistAdapter in playlist mode, passing the bound playlist to one of
 * the adapter's two handlers as chosen by mode.
 */
package app.song.adapter;

import android.view.View;

import com.evvolia.app.model.Playlist;

import app.ui.PlaylistActionHandler;

public final class PlaylistClickListener implements View.OnClickListener {
    public final SongAndPlaylistAdapter adapter;
    public final Playlist playlist;
    public final int mode;

    public PlaylistClickListener(SongAndPlaylistAdapter adapter, Playlist playlist, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.playlist = playlist;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 goes to the click handler; any other value goes to the delete handler stored in
        // selectedSongs. That cast holds only for a playlist-mode adapter.
        switch (this.mode) {
            case 0:
                ((PlaylistActionHandler) this.adapter.callback).invoke(this.playlist);
                return;
            default:
                ((PlaylistActionHandler) this.adapter.selectedSongs).invoke(this.playlist);
                return;
        }
    }
}
