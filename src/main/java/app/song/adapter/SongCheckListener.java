/*
 * Keeps the song-mode adapter's selection set in step with one row's checkbox: a check adds the
 * song and an uncheck removes it. Only then is the adapter's callback given the song and the new
 * state, so the callback sees the updated set. Both casts assume a song-mode adapter.
 */
package app.song.adapter;

import android.widget.CompoundButton;

import com.evvolia.app.model.Song;

import java.util.LinkedHashSet;

import app.ui.SearchAndSelectFunction;

public final class SongCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SongAndPlaylistAdapter adapter;
    public final Song song;

    public SongCheckListener(SongAndPlaylistAdapter adapter, Song song) {
        this.adapter = adapter;
        this.song = song;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            ((LinkedHashSet) this.adapter.selectedSongs).add(this.song);
        } else {
            ((LinkedHashSet) this.adapter.selectedSongs).remove(this.song);
        }
        ((SearchAndSelectFunction) this.adapter.callback).invoke(this.song, isChecked);
    }
}
