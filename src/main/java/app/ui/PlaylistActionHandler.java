/*
 * Handles playlist actions from PlaylistsFragment through one callback whose kind is fixed at
 * construction: opening a playlist on the favorites page of MainActivity, asking for confirmation
 * before deleting it, or toasting the delete result. Each branch returns Unit.
 */
package app.ui;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import android.app.AlertDialog;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;


import app.async.TaskRunnable;

import com.evvolia.app.FavoritesFragment;
import com.evvolia.app.MainActivity;
import com.evvolia.app.PlaylistsFragment;
import com.evvolia.app.model.Playlist;

// kind 0：切到收藏页并加载对应歌单；1：确认删除歌单；其他：提示删除结果
public final class PlaylistActionHandler extends Lambda implements Function1 {
    public final int kind;
    public final PlaylistsFragment fragment;
public PlaylistActionHandler(PlaylistsFragment fragment, int kind) { super(1); this.kind = kind; this.fragment = fragment; }

    @Override
    public java.lang.Object invoke(Object value) {
        // kind picks the action. For 0 and 1, value must be a Playlist. For any other kind it must
        // be a Boolean delete result, or the cast throws.
        switch (kind) {
    case 0:
        Playlist playlist = (Playlist) value;
        Intrinsics.checkNotNullParameter(playlist, "playlist");
        // requireActivity throws if the fragment is detached; when the host is not a MainActivity
        // nothing happens.
        FragmentActivity activity = this.fragment.requireActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            FavoritesFragment favoritesFragment = mainActivity.favoritesFragment;
            if (favoritesFragment == null) {
                mainActivity.getBinding().viewPager.setCurrentItem(2, false);
                // The favorites fragment does not exist yet, so after switching to page 2 the
                // loading step is posted to the view pager's queue and runs once the page change
                // has been handled.
                mainActivity.getBinding().viewPager.post(new TaskRunnable(mainActivity, 11, playlist));
                break;
            } else {
                mainActivity.getBinding().viewPager.setCurrentItem(2, false);
                favoritesFragment.showPlaylist(playlist.getId(), playlist.getName());
                break;
            }
        }
        return Unit.INSTANCE;
    case 1:
        Playlist playlist2 = (Playlist) value;
        Intrinsics.checkNotNullParameter(playlist2, "playlist");
        PlaylistsFragment playlistsFragment = this.fragment;
        // Only the delete button acts, handing the playlist to DialogClickHandler with kind 2; the
        // cancel button has no listener and just closes the dialog.
        new AlertDialog.Builder(playlistsFragment.requireContext()).setTitle("删除歌单").setMessage("确定要删除歌单「" + playlist2.getName() + "」吗？").setPositiveButton("删除", new DialogClickHandler(playlistsFragment, 2, playlist2)).setNegativeButton("取消", null).show();
        break;
    default:
        boolean deleted = ((Boolean) value).booleanValue();
        PlaylistsFragment playlistsFragment2 = this.fragment;
        // The delete result can arrive after the fragment has left its activity; without this
        // check requireContext would throw.
        if (playlistsFragment2.isAdded() && playlistsFragment2.getContext() != null) {
            if (deleted) {
                Toast.makeText(playlistsFragment2.requireContext(), "歌单已删除", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(playlistsFragment2.requireContext(), "删除失败", Toast.LENGTH_SHORT).show();
            }
        }
        return Unit.INSTANCE;
    }
    return Unit.INSTANCE;
}
}
