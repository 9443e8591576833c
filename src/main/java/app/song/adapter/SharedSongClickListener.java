/*
 * Forwards a tap to SharedSongAdapter with the song this listener was built for. Mode 0 goes to
 * the click handler and any other mode to the menu handler, so one class serves both handlers.
 */
package app.song.adapter;

import android.view.View;

import com.evvolia.app.api.AuthApi;

public final class SharedSongClickListener implements View.OnClickListener {
    public final SharedSongAdapter adapter;
    public final AuthApi.SharedSong song;
    public final int mode;

    public SharedSongClickListener(SharedSongAdapter adapter, AuthApi.SharedSong song, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.song = song;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AuthApi.SharedSong song = this.song;
                this.adapter.clickHandler.invoke(song);
                return;
            default:
                AuthApi.SharedSong song2 = this.song;
                this.adapter.menuHandler.invoke(song2);
                return;
        }
    }
}
