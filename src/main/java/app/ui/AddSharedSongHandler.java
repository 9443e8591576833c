/*
 * A one-argument function whose behaviour is picked by mode. Mode 0 treats its argument as a
 * selected Song and sends it to the shared playlist through the owning SharedPlaylistFragment's
 * PlaylistManager, then closes the dialog. Other modes accept a Throwable and return Unit. The
 * share's outcome comes back later, through AddSharedSongCallback and then ShareResultHandler.
 */
package app.ui;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import android.app.AlertDialog;

import com.evvolia.app.AuthManager;
import com.evvolia.app.SharedPlaylistFragment;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.Song;
import com.evvolia.app.model.UserInfo;
import com.evvolia.app.util.Logger;

/**
 * Mode 0 takes a Song and shares it. Any other mode takes a Throwable and does nothing with it.
 */
public final class AddSharedSongHandler extends Lambda implements Function1 {

    /**
     * Chooses the branch in invoke. Only mode 0 reads owner and dialog, casting them to
     * SharedPlaylistFragment and AlertDialog.
     */
    public final int mode;

    public final Object dialog;
    public final Object owner;

    public AddSharedSongHandler(Object owner, int mode, Object dialog) {
        super(1);
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0:
                Song selected = (Song) value;
                Intrinsics.checkNotNullParameter(selected, "selected");
                SharedPlaylistFragment sharedPlaylistFragment = (SharedPlaylistFragment) this.owner;
                PlaylistManager playlistManager = (PlaylistManager) sharedPlaylistFragment.playlistManager.getValue();
                ShareResultHandler shareResultHandler = new ShareResultHandler(sharedPlaylistFragment);
                playlistManager.getClass();
                UserInfo currentUser = AuthManager.Companion.getInstance().getCurrentUser();
                // Without a logged-in user no request is built. The handler gets a false result
                // with a login prompt, and the dialog still closes below.
                if (currentUser == null) {
                    shareResultHandler.showResult(Boolean.FALSE, "请先登录", 0);
                } else {
                    Logger.INSTANCE.d("PlaylistManager", "添加共享歌单歌曲: " + selected.getName());
                    // Empty artist, album, cover and lyric strings are sent as null, so an artist
                    // of "" leaves that field out while a non-empty artist is sent as is. The
                    // three trailing fields are always null here.
                    AuthApi.AddSharedSongRequest addSharedSongRequest = new AuthApi.AddSharedSongRequest(currentUser.getUserId(), currentUser.getUsername(), selected.getId(), selected.getName(), selected.getArtist().length() == 0 ? null : selected.getArtist(), selected.getAlbum().length() == 0 ? null : selected.getAlbum(), selected.getCover().length() == 0 ? null : selected.getCover(), selected.getLyric().length() == 0 ? null : selected.getLyric(), null, null, null);
                    AuthApi authApi = playlistManager.authApi;
                    // A null authApi means PlaylistManager was never set up, so this throws
                    // instead of sending.
                    if (authApi == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("authApi");
                        throw null;
                    }
                    // enqueue returns at once, so the dialog is dismissed before the server
                    // answers. The outcome reaches the fragment only through the callback.
                    authApi.addSharedSong(addSharedSongRequest).enqueue(new AddSharedSongCallback(shareResultHandler));
                }
                ((AlertDialog) this.dialog).dismiss();
                return Unit.INSTANCE;
            default:
                Throwable it = (Throwable) value;
                return Unit.INSTANCE;
        }
    }
}
