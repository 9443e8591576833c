package app.lyrics2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.r_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvolia.app.model.Song;

import java.util.List;

import app.ui.DismissDialogListener;
import app.ui.LayoutIds;
import app.ui.PlaylistDialogClickListener;
import app.ui.PlaylistManager;
import app.ui.SongListAdapter;
import app.ui.ViewIds;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Builds the add-to-playlist and create-playlist dialogs.
 */
public final class PlaylistDialogs {

	public static void showAddToPlaylistDialog(r_2 fragment, Song song, PlaylistManager playlistManager) {
		Intrinsics.checkNotNullParameter(song, "song");
		Intrinsics.checkNotNullParameter(playlistManager, "playlistManager");

		Context context = fragment.Q();

		List playlists;
		// Reads playlists while holding the manager's monitor, so the read is serialized with
		// other code that synchronizes on the manager.
		synchronized (playlistManager) {
			playlists = b6.i_2.r0(playlistManager.playlists);
		}

		boolean isEmpty = playlists.isEmpty();

		// With no playlists, a plain prompt offers to open the create dialog instead of showing an
		// empty list.
		if (isEmpty) {
			new AlertDialog.Builder(context)
					.setTitle("添加到歌单")
					.setMessage("还没有歌单，是否创建一个新歌单？")
					.setPositiveButton("创建", new CreatePlaylistDialogListener(fragment, song, playlistManager))
					.setNegativeButton("取消", null)
					.show();
		} else {
			View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialog_add_to_playlist, null);

			RecyclerView recyclerView = dialogView.findViewById(ViewIds.playlistsRecyclerView);

			Button cancelButton = dialogView.findViewById(ViewIds.cancelButton);

			Button createNewButton = dialogView.findViewById(ViewIds.createNewButton);

			TextView title = dialogView.findViewById(ViewIds.dialogTitle);
			if (title != null) {
				title.setText("添加到歌单");
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The dialog is created before the handlers so each of them can capture and dismiss
			// it.
			AlertDialog dialog = builder.setView(dialogView).create();


			Function1 hold = new PlaylistSelectedHandler(dialog, context, fragment, song, playlistManager);
			SongListAdapter adapter = new SongListAdapter(b6.i_2.s0(playlists), hold, 1);
			LinearLayoutManager layoutManager = new LinearLayoutManager(1);
			recyclerView.setLayoutManager(layoutManager);

			recyclerView.setAdapter(adapter);
			cancelButton.setOnClickListener(new DismissDialogListener(dialog, 4));

			// The create-new button gets the same dialog, song and manager as the list.
			createNewButton.setOnClickListener(new PlaylistDialogClickListener(dialog, fragment, song, playlistManager));
			dialog.show();
		}
	}

	/**
	 * song is not null-checked here. A null song creates the playlist without adding anything to
	 * it.
	 */
	public static void showCreatePlaylistDialog(r_2 fragment, Song song, PlaylistManager playlistManager) {
		Intrinsics.checkNotNullParameter(playlistManager, "playlistManager");

		Context context = fragment.Q();

		View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialog_create_playlist, null);

		EditText nameInput = dialogView.findViewById(ViewIds.playlistNameInput);

		EditText descriptionInput = dialogView.findViewById(ViewIds.playlistDescInput);

		Button cancelButton = dialogView.findViewById(ViewIds.cancelButton);

		Button createButton = dialogView.findViewById(ViewIds.createButton);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog = builder.setView(dialogView).create();

		cancelButton.setOnClickListener(new DismissDialogListener(dialog, 5));

		// The create button does not dismiss the dialog itself; the dialog closes only after
		// creation succeeds.
		createButton.setOnClickListener(new CreatePlaylistConfirmListener(
				nameInput, context, descriptionInput,
				playlistManager, fragment, dialog,
				song
		));

		dialog.show();
	}
}
