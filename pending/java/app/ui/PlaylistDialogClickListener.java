package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.lyrics2.PlaylistDialogs;
import com.evvolia.app.PlaylistsFragment;
import com.evvolia.app.model.Song;

/**
 * The constructor fixes kind, and the fields change meaning with it. For kind 0, primary is the
 * name input, secondary the description input and tertiary the PlaylistsFragment. For kind 1, they
 * are the host fragment, the song and the PlaylistManager.
 */
public final class PlaylistDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public PlaylistDialogClickListener(EditText editText, PlaylistsFragment playlistsFragment, EditText editText2, AlertDialog alertDialog) {
        this.kind = 0;
        this.primary = editText;
        this.tertiary = playlistsFragment;
        this.secondary = editText2;
        this.dialog = alertDialog;
    }

    public PlaylistDialogClickListener(AlertDialog alertDialog, androidx.fragment.app.r_2 hostFragment, Song song, PlaylistManager playlistManager) {
        this.kind = 1;
        this.dialog = alertDialog;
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
                String nameStr = u6.j_2.z0(name.getText().toString()).toString();
                // An empty name stops here with a toast, and the dialog stays open.
                if (nameStr.length() == 0) {
                    Toast.makeText(fragment.Q(), "请输入歌单名称", 0).show();
                    break;
                }

                String descStr = u6.j_2.z0(description.getText().toString()).toString();
                PlaylistManager manager = (PlaylistManager) fragment.playlistManager.getValue();
                // The dialog is handed to the completion callback and is not dismissed here.
                manager.createPlaylist(nameStr, descStr, new d6.d_2(fragment, 2, this.dialog));
                break;
            default:
                androidx.fragment.app.r_2 fragment2 = (androidx.fragment.app.r_2) this.primary;
                Song song = (Song) this.secondary;
                PlaylistManager manager2 = (PlaylistManager) this.tertiary;
                m6.h.f(song, "$song");
                m6.h.f(manager2, "$playlistManager");
                // This dialog is dismissed before the create-playlist dialog opens for the same
                // song.
                this.dialog.dismiss();
                PlaylistDialogs.showCreatePlaylistDialog(fragment2, song, manager2);
                break;
        }
    }
}
