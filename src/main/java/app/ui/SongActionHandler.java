/*
 * Two-argument callback from the search screen that receives a song and its row position and acts
 * on it by the code given at construction: code 0 toggles the song's favourite state, and any
 * other code opens the add-to-playlist dialog. Both paths first ask the lazily held AuthManager
 * whether a user is logged in, and show a toast instead when not.
 */
package app.ui;

import android.widget.Toast;

import com.evvolia.app.AuthManager;
import com.evvolia.app.FavoriteManager;
import com.evvolia.app.SearchFragment;
import com.evvolia.app.model.Song;
import com.evvolia.app.util.Logger;

import app.lyrics2.PlaylistDialogs;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SongActionHandler extends Lambda implements Function2 {
    public final int action;
    public final SearchFragment fragment;

    public SongActionHandler(SearchFragment searchFragment, int action) {
        super(2);
        this.action = action;
        this.fragment = searchFragment;
    }

    @Override
    public final Object invoke(Object value, Object position) {
        switch (this.action) {
            case 0: {
                // Toggle the song's favourite state
                Song song = (Song) value;
                int songPosition = ((Number) position).intValue();
                if (!((AuthManager) this.fragment.lazyAuthManager.getValue()).isLoggedIn()) {
                    Logger.INSTANCE.d("SearchFragment", "用户未登录，阻止收藏操作");
                    // The login toast is shown only while the fragment is attached and has a
                    // context, and any exception from showing it is logged rather than thrown.
                    try {
                        if (this.fragment.isAdded() && this.fragment.getContext() != null) {
                            Toast.makeText(this.fragment.requireContext(), "请先登录后再收藏", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Logger.INSTANCE.e("SearchFragment", "显示Toast时出错", e);
                    }
                } else {
                    // The toggle callback receives the fragment, the row position and the song, so
                    // the result can be applied to that row.
                    FavoriteManager.Companion.getInstance().toggleFavorite(song, new SearchFavoriteToggleCallback(this.fragment, songPosition, song));
                }

                return Unit.INSTANCE;
            }
            default: {
                // Add the song to a playlist
                Song song = (Song) value;
                ((Number) position).intValue();
                if (!((AuthManager) this.fragment.lazyAuthManager.getValue()).isLoggedIn()) {
                    Toast.makeText(this.fragment.requireContext(), "请先登录后再添加到歌单", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is given the shared PlaylistManager instance.
                    PlaylistDialogs.showAddToPlaylistDialog(this.fragment, song, PlaylistManager.getInstance());
                }

                return Unit.INSTANCE;
            }
        }
    }
}
