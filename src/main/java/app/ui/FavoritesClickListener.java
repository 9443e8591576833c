/*
 * Serves three buttons of the favorites screen, selected by the action code. Code 0 reloads from
 * the server: the open playlist when one is set, otherwise the favorites themselves. Code 1 leaves
 * an open playlist and returns to favorites. It clears the playlist fields, hides the back button,
 * restores the title and attaches a newly built favorites adapter, then refreshes the list. Any
 * other code asks the hosting MainActivity to show page 3 of its view pager.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.song.adapter.SongAdapter;

import com.evvolia.app.FavoritesFragment;
import com.evvolia.app.MainActivity;
import com.evvolia.app.databinding.FragmentFavoritesBinding;
import com.evvolia.app.util.Logger;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class FavoritesClickListener implements View.OnClickListener {

    public final int action;

    public final FavoritesFragment fragment;

    public FavoritesClickListener(FavoritesFragment favoritesFragment, int action) {
        this.action = action;
        this.fragment = favoritesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                FavoritesFragment favoritesFragment = this.fragment;
                Intrinsics.checkNotNullParameter(favoritesFragment, "this$0");
                Logger.INSTANCE.i("FavoritesFragment", "点击刷新按钮，从服务器获取收藏歌曲");
                String playlistId = favoritesFragment.playlistId;
                // A non-null playlistId means a playlist's songs are on screen, so refresh targets
                // that playlist instead of the favorites.
                if (playlistId != null) {
                    favoritesFragment.loadPlaylistSongs(playlistId);
                    return;
                } else {
                    favoritesFragment.getFavoriteManager().refreshFavoritesFromServer(true);
                    return;
                }
            case 1:
                FavoritesFragment favoritesFragment2 = this.fragment;
                // The playlist fields are reset first, so the title set below shows the favorites
                // name.
                favoritesFragment2.playlistId = null;
                favoritesFragment2.playlistName = "\u6211\u559c\u6b22\u7684\u6b4c";
                FragmentFavoritesBinding fragmentFavoritesBinding = favoritesFragment2.binding;
                // Each binding access throws while binding is null, so this action fails if it
                // runs when the fragment has no binding.
                if (fragmentFavoritesBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                fragmentFavoritesBinding.backButton.setVisibility(View.GONE);
                FragmentFavoritesBinding fragmentFavoritesBinding2 = favoritesFragment2.binding;
                if (fragmentFavoritesBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                fragmentFavoritesBinding2.titleText.setText(favoritesFragment2.playlistName);
                // The old adapter is replaced, not reloaded, and refreshFavoriteList then works
                // against the adapter just attached.
                SongAdapter songAdapter = favoritesFragment2.createFavoritesAdapter();
                favoritesFragment2.songAdapter = songAdapter;
                FragmentFavoritesBinding fragmentFavoritesBinding3 = favoritesFragment2.binding;
                if (fragmentFavoritesBinding3 != null) {
                    fragmentFavoritesBinding3.favoritesRecyclerView.setAdapter(songAdapter);
                    favoritesFragment2.refreshFavoriteList();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            default:
                Fragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentActivity activity = fragment.requireActivity();
                // If the host is not a MainActivity, the click does nothing.
                MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
                if (mainActivity != null) {
                    mainActivity.getBinding().viewPager.setCurrentItem(3);
                    return;
                }
                return;
        }
    }
}
