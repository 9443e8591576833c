/*
 * Positive-button callback for the prompt shown when there are no playlists. It checks that the
 * song and manager are non-null, then opens the create-playlist dialog for the same fragment and
 * song.
 */
package app.lyrics2;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.evvolia.app.model.Song;

import app.ui.PlaylistManager;

import kotlin.jvm.internal.Intrinsics;

public final class CreatePlaylistDialogListener implements DialogInterface.OnClickListener {

	public final PlaylistManager playlistManager;

	public final Song song;

	public final Fragment fragment;

	public CreatePlaylistDialogListener(Fragment fragment, Song song, PlaylistManager playlistManager) {
		this.fragment = fragment;
		this.song = song;
		this.playlistManager = playlistManager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Song song = this.song;
		// This throws if the captured song is null, so this path needs a song, while
		// showCreatePlaylistDialog itself does not check one.
		Intrinsics.checkNotNullParameter(song, "$song");

		PlaylistManager playlistManager = this.playlistManager;
		Intrinsics.checkNotNullParameter(playlistManager, "$playlistManager");

		Fragment fragment = this.fragment;

		PlaylistDialogs.showCreatePlaylistDialog(fragment, song, playlistManager);
	}
}
