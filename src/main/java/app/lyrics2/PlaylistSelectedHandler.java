/*
 * Item callback for the add-to-playlist list. Given the chosen playlist, it asks PlaylistManager
 * to add the song with an AddSongResultHandler of kind 0, then closes the picker dialog.
 */
package app.lyrics2;

import android.app.AlertDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.evvolia.app.model.Playlist;
import com.evvolia.app.model.Song;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.ui.PlaylistManager;

public final class PlaylistSelectedHandler extends Lambda implements Function1 {

	public final Fragment fragment;

	public final Context context;

	public final AlertDialog dialog;

	public final Song song;

	public final PlaylistManager playlistManager;

	public PlaylistSelectedHandler(AlertDialog dialog, Context context, Fragment fragment, Song song, PlaylistManager playlistManager) {
		super(1);
		this.playlistManager = playlistManager;
		this.song = song;
		this.dialog = dialog;
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public final Object invoke(Object value) {
		Playlist playlist = (Playlist) value;
		Intrinsics.checkNotNullParameter(playlist, "playlist");

		PlaylistManager playlistManager = this.playlistManager;

		String id = playlist.getId();
		Song song = this.song;


		Fragment fragment = this.fragment;
		Context context = this.context;

		// Kind 0 shows a toast on both success and failure, so the user still gets a result after
		// the dialog has closed.
		AddSongResultHandler resultHandler = new AddSongResultHandler(fragment, context, playlist, 0);
		playlistManager.addSongToPlaylist(id, song, resultHandler);

		// The dialog is dismissed right after the request is made, without waiting for the result
		// callback.
		this.dialog.dismiss();

		return Unit.INSTANCE;
	}
}
