/*
 * Handles the create button of the new-playlist dialog. It trims the name and description inputs
 * and shows a toast when the name is empty. Otherwise it asks PlaylistManager to create the
 * playlist, passing a PlaylistCreatedHandler that carries the dialog, context, fragment, song and
 * manager for the follow-up.
 */
package app.lyrics2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvolia.app.model.Song;

import app.ui.PlaylistManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CreatePlaylistConfirmListener implements View.OnClickListener {

	public final AlertDialog dialog;

	public final EditText descriptionInput;

	public final EditText nameInput;

	public final PlaylistManager playlistManager;

	public final Song song;

	public final Context context;

	public final Fragment fragment;

	public CreatePlaylistConfirmListener(EditText nameInput, Context context, EditText descriptionInput, PlaylistManager playlistManager, Fragment fragment, AlertDialog dialog, Song song) {
		this.nameInput = nameInput;
		this.context = context;
		this.descriptionInput = descriptionInput;
		this.playlistManager = playlistManager;
		this.fragment = fragment;
		this.dialog = dialog;
		this.song = song;
	}

	@Override
	public final void onClick(View view) {
		PlaylistManager playlistManager = this.playlistManager;
		Intrinsics.checkNotNullParameter(playlistManager, "$playlistManager");

		EditText nameInput = this.nameInput;
		// Because of the trim, a name made only of spaces counts as empty.
		String name = StringsKt.trim(nameInput.getText().toString()).toString();
		Context context = this.context;
		// An empty name shows a short toast and leaves the dialog open;
		// nothing is created.
		if (name.length() == 0) {
			Toast.makeText(context, "请输入歌单名称", Toast.LENGTH_SHORT).show();
		} else {
			// The description may be empty; only the name is required.
			String description = StringsKt.trim(this.descriptionInput.getText().toString()).toString();

			Fragment fragment = this.fragment;
			AlertDialog dialog = this.dialog;
			Song song = this.song;

			// The dialog stays open here; PlaylistCreatedHandler dismisses it only when creation
			// succeeds.
			playlistManager.createPlaylist(name, description,
					new PlaylistCreatedHandler(dialog, context, fragment, song, playlistManager));
		}
	}
}
