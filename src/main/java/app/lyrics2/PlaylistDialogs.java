/*
 * Builds the playlist dialogs. showAddToPlaylistDialog takes a snapshot of the manager's
 * playlists. With none, it offers to create one through CreatePlaylistDialogListener; otherwise it
 * lists them in a RecyclerView whose selection goes to PlaylistSelectedHandler, with a create-new
 * button handled by PlaylistDialogClickListener. showCreatePlaylistDialog inflates the name and
 * description form and wires CreatePlaylistConfirmListener, which hands off to
 * PlaylistCreatedHandler. showSinglePlaylistSelectionDialog is a plain list picker that reports
 * only an id through a callback.
 */
package app.lyrics2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvolia.app.model.Playlist;
import com.evvolia.app.model.Song;

import java.util.ArrayList;
import java.util.List;

import app.ui.DismissDialogListener;
import app.ui.LayoutIds;
import app.ui.PlaylistDialogClickListener;
import app.ui.PlaylistManager;
import app.ui.SongListAdapter;
import app.ui.ViewIds;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PlaylistDialogs {

	public static void showAddToPlaylistDialog(Fragment fragment, Song song, PlaylistManager playlistManager) {
		Intrinsics.checkNotNullParameter(song, "song");
		Intrinsics.checkNotNullParameter(playlistManager, "playlistManager");

		Context context = fragment.requireContext();

		List<Playlist> playlists;
		// The copy is made inside a block synchronized on the manager, giving the dialog a
		// snapshot that later changes to playlists do not alter.
		synchronized (playlistManager) {
			playlists = CollectionsKt.toList(playlistManager.playlists);
		}

		boolean isEmpty = playlists.isEmpty();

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
			// findViewById gives null when the layout has no title view, and the title is then
			// skipped.
			if (title != null) {
				title.setText("添加到歌单");
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			AlertDialog dialog = builder.setView(dialogView).create();


			Function1 onSelected = new PlaylistSelectedHandler(dialog, context, fragment, song, playlistManager);
			// The adapter gets its own ArrayList copy of the snapshot.
			SongListAdapter adapter = new SongListAdapter(new ArrayList<>(playlists), onSelected, 1);
			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			recyclerView.setLayoutManager(layoutManager);

			recyclerView.setAdapter(adapter);
			cancelButton.setOnClickListener(new DismissDialogListener(dialog, 4));

			createNewButton.setOnClickListener(new PlaylistDialogClickListener(dialog, fragment, song, playlistManager));
			dialog.show();
		}
	}

	public static void showCreatePlaylistDialog(Fragment fragment, Song song, PlaylistManager playlistManager) {
		Intrinsics.checkNotNullParameter(playlistManager, "playlistManager");

		Context context = fragment.requireContext();

		View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialog_create_playlist, null);

		EditText nameInput = dialogView.findViewById(ViewIds.playlistNameInput);

		EditText descriptionInput = dialogView.findViewById(ViewIds.playlistDescInput);

		Button cancelButton = dialogView.findViewById(ViewIds.cancelButton);

		Button createButton = dialogView.findViewById(ViewIds.createButton);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog = builder.setView(dialogView).create();

		cancelButton.setOnClickListener(new DismissDialogListener(dialog, 5));

		// The create button does not dismiss the dialog itself: CreatePlaylistConfirmListener
		// keeps it open on an empty name, and PlaylistCreatedHandler closes it on success.
		createButton.setOnClickListener(new CreatePlaylistConfirmListener(
				nameInput, context, descriptionInput,
				playlistManager, fragment, dialog,
				song
		));

		dialog.show();
	}

	/**
	 * Single-choice playlist picker (search page). onSelected gets the chosen playlist's id, or
	 * null when the dialog is cancelled.
	 */
	public static void showSinglePlaylistSelectionDialog(Context context, Song song, List<Playlist> playlists, Function1<? super String, Unit> onSelected) {
		// Names are built in list order, so the index the dialog reports maps straight back
		// through playlists.get(which).
		String[] names = new String[playlists.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = playlists.get(i).getName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("添加到歌单");
		// With no playlists, a message stands in for the empty item list, and only the cancel
		// paths remain, each reporting null.
		if (names.length == 0) {
			builder.setMessage("还没有歌单，请先在歌单页创建");
		}
		// Picking an item reports that playlist's id; the negative button and cancelling the
		// dialog each report null.
		builder.setItems(names, (dialog, which) -> onSelected.invoke(playlists.get(which).getId()))
				.setNegativeButton("取消", (dialog, which) -> onSelected.invoke(null))
				.setOnCancelListener(dialog -> onSelected.invoke(null))
				.show();
	}
}
