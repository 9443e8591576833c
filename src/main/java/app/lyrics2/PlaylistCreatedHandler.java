/*
 * Callback run after PlaylistManager tries to create a playlist; it receives a success flag and
 * the created playlist. On success it shows a toast and dismisses the create dialog, and, when a
 * song was given, adds that song to the new playlist with an AddSongResultHandler of kind 1. On
 * failure it only shows a toast and leaves the dialog open.
 */
package app.lyrics2;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvolia.app.model.Playlist;
import com.evvolia.app.model.Song;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import app.ui.PlaylistManager;

public final class PlaylistCreatedHandler extends Lambda implements Function2 {

	public final Fragment fragment;

	public final Context context;

	public final AlertDialog dialog;

	public final Song song;

	public final PlaylistManager playlistManager;

	public PlaylistCreatedHandler(AlertDialog dialog, Context context, Fragment fragment, Song song, PlaylistManager playlistManager) {
		super(2);
		this.fragment = fragment;
		this.context = context;
		this.dialog = dialog;
		this.song = song;
		this.playlistManager = playlistManager;
	}

	@Override
	public final Object invoke(Object result, Object created) {
		Boolean successObj = ((Boolean) result);
		boolean success = successObj.booleanValue();

		// The playlist is read only on success with a song, so a null here on failure causes no
		// error.
		Playlist playlist = (Playlist) created;
		Fragment fragment = this.fragment;
		// Nothing happens unless fragment.isAdded() is true and fragment.getContext() is non-null.
		if (fragment.isAdded()) {

			if (fragment.getContext() == null) {
				return Unit.INSTANCE;
			}

			if (success) {
				Context context = this.context;
				Toast.makeText(context, "歌单创建成功", Toast.LENGTH_SHORT).show();
				AlertDialog dialog = this.dialog;

				dialog.dismiss();

				Song song = this.song;

				if (song != null) {
					String id = playlist.getId();
					Context context1 = this.context;
					// Kind 1 reports only a successful add, so a failed add shows no toast after
					// the creation toast.
					AddSongResultHandler handler = new AddSongResultHandler(fragment, context1, playlist, 1);
					playlistManager.addSongToPlaylist(id, song, handler);
				}
			} else {
				Context context = this.context;
				Toast.makeText(context, "歌单创建失败", Toast.LENGTH_SHORT).show();
			}
		}

		return Unit.INSTANCE;

	}
}
