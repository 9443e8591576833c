/*
 * One-argument function that asks for confirmation before removing a shared song recommendation.
 * It shows a dialog naming the song, and only the positive button passes the song on to
 * DialogClickHandler with action 3; cancel simply closes.
 */
package app.ui;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import androidx.fragment.app.Fragment;

import android.app.AlertDialog;

import com.evvolia.app.SharedPlaylistFragment;
import com.evvolia.app.api.AuthApi;

public final class RemoveRecommendationHandler extends Lambda implements Function1 {

    public final SharedPlaylistFragment fragment;

    public RemoveRecommendationHandler(SharedPlaylistFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        AuthApi.SharedSong sharedSong = (AuthApi.SharedSong) value;
        // A null sharedSong throws here, before any dialog is built.
        Intrinsics.checkNotNullParameter(sharedSong, "sharedSong");
        Fragment fragment = this.fragment;
        new AlertDialog.Builder(fragment.requireContext()).setTitle("移除推荐").setMessage("确定要移除「" + sharedSong.getSong_name() + "」的推荐吗？").setPositiveButton("移除", new DialogClickHandler(fragment, 3, sharedSong)).setNegativeButton("取消", null).show();
        return Unit.INSTANCE;
    }
}
