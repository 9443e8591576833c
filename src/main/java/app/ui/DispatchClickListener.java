/*
 * One click listener class shared by several screens, where mode decides how first and second are
 * cast and what the click does. Mode 0 starts the profile screen's update download. Modes 1 and 3
 * forward a song or a playlist to a SongListAdapter's onItemClick, and mode 2 forwards a tapped
 * lyric line. Any other mode plays a song through SongAdapter.onPlay. Each branch casts, so
 * pairing a mode with the wrong objects throws ClassCastException on click.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;

import com.evvolia.app.ProfileFragment;
import com.evvolia.app.model.Playlist;
import com.evvolia.app.model.Song;

import app.lyrics2.PlaylistSelectedHandler;
import app.song.adapter.LyricAdapter;
import app.song.adapter.LyricViewHolder;
import app.song.adapter.SongAdapter;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DispatchClickListener implements View.OnClickListener {

    /**
     * By mode, first is an AlertDialog, SongListAdapter, LyricViewHolder or SongAdapter, and
     * second the matching ProfileFragment, Song, LyricAdapter, Playlist or Song.
     */
    public final Object first;

    public final int mode;
    public final Object second;

    public DispatchClickListener(Object first, int mode, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                AlertDialog alertDialog = (AlertDialog) this.first;
                ProfileFragment profileFragment = (ProfileFragment) this.second;
                // The confirm dialog closes before the progress dialog appears. The progress
                // dialog cannot be cancelled, so the user waits until the coroutine closes it.
                alertDialog.dismiss();
                Context context = profileFragment.requireContext();
                ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("下载最新版本");
                progressDialog.setMessage("正在获取版本信息...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Progress is shown as a percentage out of 100.
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Any previously downloaded package is cleared before the new check starts.
                profileFragment.getAppUpdateManager().clearDownloadedApk();
                VersionChecker versionChecker = new VersionChecker(context);
                // Launched in the fragment's lifecycle scope, so the check and download are
                // cancelled when that lifecycle is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(profileFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        ProfileDialogCoroutine.profileUpdateCheck(versionChecker, profileFragment, progressDialog, context));
                return;
            case 1:
                SongListAdapter songListAdapter = (SongListAdapter) this.first;
                // The adapter's onItemClick must be an AddSharedSongHandler here; it receives this
                // song in its mode 0 and shares it.
                Song selectedSong = (Song) this.second;
                ((AddSharedSongHandler) songListAdapter.onItemClick).invoke(selectedSong);
                return;
            case 2:
                RecyclerView.ViewHolder holder = (LyricViewHolder) this.first;
                LyricAdapter lyricAdapter = (LyricAdapter) this.second;
                // Position of the clicked line within its binding adapter. A detached or unbound
                // holder gives -1 (RecyclerView.NO_POSITION, also seen while the item is being
                // removed), so the click is ignored.
                int position = holder.getBindingAdapterPosition();
                // A valid position indexes lyricAdapter.lines, and the line object itself, not its
                // index, goes to clickCallback.
                if (position != RecyclerView.NO_POSITION) {
                    ((Function1) lyricAdapter.clickCallback).invoke(lyricAdapter.lines.get(position));
                    return;
                }
                return;
            case 3:
                SongListAdapter playlistAdapter = (SongListAdapter) this.first;
                // Same adapter type as mode 1, but here onItemClick must be a
                // PlaylistSelectedHandler that takes the Playlist.
                Playlist playlist = (Playlist) this.second;
                ((PlaylistSelectedHandler) playlistAdapter.onItemClick).invoke(playlist);
                return;
            default:
                // Every mode value other than 0 to 3 lands here and plays the song through the
                // adapter's onPlay callback.
                SongAdapter songAdapter = (SongAdapter) this.first;
                Song song = (Song) this.second;
                ((Function1) songAdapter.onPlay).invoke(song);
                return;
        }
    }
}
