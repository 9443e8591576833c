package app.ui;

import android.app.AlertDialog;

import com.evvolia.app.SharedPlaylistFragment;
import com.evvolia.app.api.AuthApi;

/**
 * Asks for confirmation before removing a shared song's recommendation. The removal itself runs
 * only from the positive button.
 */
public final class RemoveRecommendationHandler extends m6.i_2 implements l6.l_2 {

    public final SharedPlaylistFragment fragment;

    public RemoveRecommendationHandler(SharedPlaylistFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        AuthApi.SharedSong sharedSong = (AuthApi.SharedSong) obj;
        m6.h.f(sharedSong, "sharedSong");
        androidx.fragment.app.r_2 fragment = this.fragment;
        new AlertDialog.Builder(fragment.Q()).setTitle("移除推荐").setMessage("确定要移除「" + sharedSong.getSong_name() + "」的推荐吗？").setPositiveButton("移除", new DialogClickHandler(fragment, 3, sharedSong)).setNegativeButton("取消", null).show();
        return a6.m_2.a;
    }
}
