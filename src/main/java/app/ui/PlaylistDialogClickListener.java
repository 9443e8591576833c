/*
 * Handles button clicks in playlist dialogs, with kind fixed by the constructor used. Kind 0
 * checks the name and description inputs and asks the fragment's PlaylistManager to create a
 * playlist, handing the dialog to the completion handler. Kind 1 closes the current dialog and
 * opens the create-playlist dialog for a song. The three Object fields hold different types per
 * kind and are cast back in onClick.
 */
package app.ui;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import androidx.fragment.app.Fragment;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.lyrics2.PlaylistCreatedHandler;
import app.lyrics2.PlaylistDialogs;
import com.evvolia.app.PlaylistsFragment;
import com.evvolia.app.model.Song;

public final class PlaylistDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    /**
     * Kind 0 puts the fragment in tertiary and the description input in secondary, which matches
     * the casts in onClick.
     */
    public PlaylistDialogClickListener(EditText nameInput, PlaylistsFragment playlistsFragment, EditText descriptionInput, AlertDialog dialog) {
        this.kind = 0;
        this.primary = nameInput;
        this.tertiary = playlistsFragment;
        this.secondary = descriptionInput;
        this.dialog = dialog;
    }

    /**
     * Kind 1 puts the host fragment in primary, the song in secondary and the playlist manager in
     * tertiary.
     */
    public PlaylistDialogClickListener(AlertDialog dialog, Fragment hostFragment, Song song, PlaylistManager playlistManager) {
        this.kind = 1;
        this.dialog = dialog;
        this.primary = hostFragment;
        this.secondary = song;
        this.tertiary = playlistManager;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                EditText name = (EditText) this.primary;
                PlaylistsFragment fragment = (PlaylistsFragment) this.tertiary;
                EditText description = (EditText) this.secondary;
                String nameStr = StringsKt.trim(name.getText().toString()).toString();
                // A name that is blank after trimming, such as "   ", shows a toast and leaves the
                // dialog open, because this branch never dismisses it.
                if (nameStr.length() == 0) {
                    Toast.makeText(fragment.requireContext(), "请输入歌单名称", Toast.LENGTH_SHORT).show();
                    break;
                }

                String descStr = StringsKt.trim(description.getText().toString()).toString();
                PlaylistManager manager = (PlaylistManager) fragment.playlistManager.getValue();
                manager.createPlaylist(nameStr, descStr, new PlaylistCreatedHandler(this.dialog, fragment.requireContext(), fragment, null, manager));
                break;
            default:
                Fragment fragment2 = (Fragment) this.primary;
                Song song = (Song) this.secondary;
                PlaylistManager manager2 = (PlaylistManager) this.tertiary;
                Intrinsics.checkNotNullParameter(song, "$song");
                Intrinsics.checkNotNullParameter(manager2, "$playlistManager");
                // The current dialog is dismissed before the create dialog is shown, so the two
                // are never stacked.
                this.dialog.dismiss();
                PlaylistDialogs.showCreatePlaylistDialog(fragment2, song, manager2);
                break;
        }
    }
}
