/*
 * Handles clicks on the shared playlist screen by an action code fixed at construction. Code 0
 * goes back, 1 starts a pull-to-refresh reload, and any other code opens a dialog for recommending
 * one of the user's favorite songs. Before the dialog can open, the user must be logged in and
 * under the daily quota, and must have favorites not yet shared. It lists only those unshared
 * favorites and shows how much quota is left.
 */
package app.ui;

import kotlin.collections.CollectionsKt;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvolia.app.AuthManager;
import com.evvolia.app.FavoriteManager;
import com.evvolia.app.SharedPlaylistFragment;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.databinding.FragmentSharedPlaylistBinding;
import com.evvolia.app.model.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class SharedPlaylistClickListener implements View.OnClickListener {
    public final int action;
    public final SharedPlaylistFragment fragment;

    public SharedPlaylistClickListener(SharedPlaylistFragment sharedPlaylistFragment, int action) {
        this.action = action;
        this.fragment = sharedPlaylistFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        SharedPlaylistFragment fragment = this.fragment;
        switch (action) {
            case 0:
                // Pops the parent fragment manager's back stack, leaving this screen.
                fragment.getParentFragmentManager().popBackStack();
                return;
            case 1:
                FragmentSharedPlaylistBinding fragmentSharedPlaylistBinding = fragment.binding;
                if (fragmentSharedPlaylistBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The spinner is turned on before the two loads start.
                fragmentSharedPlaylistBinding.swipeRefreshLayout.setRefreshing(true);
                fragment.loadSharedPlaylist();
                fragment.loadSharedSongCount();
                return;
            default:
                // The checks run in order: login, then quota, then favorites, then unshared songs;
                // the first one that fails shows its toast and stops.
                if (!((AuthManager) fragment.authManager.getValue()).isLoggedIn()) {
                    Toast.makeText(fragment.requireContext(), "请先登录", Toast.LENGTH_SHORT).show();
                } else if (fragment.recommendedCount >= fragment.dailyQuota) {
                    Toast.makeText(fragment.requireContext(), "每人最多推荐" + fragment.dailyQuota + "首歌曲，您已达到上限", Toast.LENGTH_SHORT).show();
                } else {
                    List<Song> favoriteSongs = ((FavoriteManager) fragment.favoriteManager.getValue()).getFavoriteSongs();
                    if (favoriteSongs.isEmpty()) {
                        Toast.makeText(fragment.requireContext(), "没有可推荐的歌曲，请先去收藏一些歌曲", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only entries whose user_id equals currentUserId are kept, so songs
                        // shared by other users don't exclude anything.
                        Iterable sharedSongs = fragment.sharedSongs;
                        ArrayList ownSharedSongs = new ArrayList<>();
                        for (Object item : sharedSongs) {
                            AuthApi.SharedSong sharedSong = (AuthApi.SharedSong) item;
                            if (Intrinsics.areEqual(sharedSong.getUser_id(), fragment.currentUserId)) {
                                ownSharedSongs.add(item);
                            }
                        }
                        ArrayList ownSharedSongIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ownSharedSongs, 10));
                        for (Object item : ownSharedSongs) {
                            AuthApi.SharedSong sharedSong = (AuthApi.SharedSong) item;
                            ownSharedSongIds.add(sharedSong.getSong_id());
                        }
                        // A set of song IDs makes each membership test in the filter below a hash
                        // lookup.
                        Set sharedSongIds = CollectionsKt.toSet(ownSharedSongIds);
                        ArrayList availableSongs = new ArrayList<>();
                        // Example: favorites A, B and C, where the user has shared B, leave A and
                        // C on offer, even if another user has shared A.
                        for (Song song : favoriteSongs) {
                            if (!sharedSongIds.contains(song.getId())) {
                                availableSongs.add(song);
                            }
                        }
                        // This case is reached only when every favorite is already among the
                        // user's own shared songs.
                        if (availableSongs.isEmpty()) {
                            Toast.makeText(fragment.requireContext(), "你收藏的歌曲都已推荐过了", Toast.LENGTH_SHORT).show();
                        } else {
                            View dialogView = LayoutInflater.from(fragment.requireContext()).inflate(LayoutIds.dialog_select_song, null);
                            TextView dialogTitle = (TextView) dialogView.findViewById(ViewIds.dialogTitle);
                            TextView quotaBadge = (TextView) dialogView.findViewById(ViewIds.quotaBadge);
                            RecyclerView songSelectRecyclerView = (RecyclerView) dialogView.findViewById(ViewIds.songSelectRecyclerView);
                            Button cancelButton = (Button) dialogView.findViewById(ViewIds.cancelButton);
                            // Always at least 1 here, since the quota check above already passed;
                            // for example a quota of 5 with 2 used shows 3.
                            int remaining = fragment.dailyQuota - fragment.recommendedCount;
                            dialogTitle.setText("选择要推荐的歌曲");
                            quotaBadge.setText("剩余 " + remaining + " 首");
                            // The dialog uses the TransparentDialog theme and can be dismissed
                            // with back.
                            AlertDialog dialog = new AlertDialog.Builder(fragment.requireContext(), ThemeIds.TransparentDialog).setView(dialogView).setCancelable(true).create();
                            Context context = fragment.requireContext();
                            songSelectRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                            // The handler for a picked song receives the fragment and this dialog.
                            AddSharedSongHandler addSharedSongHandler = new AddSharedSongHandler(fragment, 0, dialog);
                            songSelectRecyclerView.setAdapter(new SongListAdapter(availableSongs, addSharedSongHandler, 0));
                            // The cancel button closes the dialog through DismissDialogListener
                            // with code 3.
                            cancelButton.setOnClickListener(new DismissDialogListener(dialog, 3));
                            dialog.show();
                            // The window is read after show(), so the sizing below applies to the
                            // displayed dialog; a null window skips both the sizing and the
                            // outside-touch setting.
                            Window window = dialog.getWindow();
                            if (window != null) {
                                // MATCH_PARENT in both directions, applied after show().
                                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                // Touching outside the dialog cancels it as well.
                                dialog.setCanceledOnTouchOutside(true);
                            }
                        }
                    }
                }
                return;
        }
    }
}
