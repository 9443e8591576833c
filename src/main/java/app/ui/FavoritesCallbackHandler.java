/*
 * Handles two Boolean callbacks for the favorites screen, and the variant given at construction
 * chooses which one runs. Variant 0 answers a play request: it resets auto-download and records
 * the requested song with MusicManager. It then either hands the song to the fragment's URL
 * lookup, or builds a playlist from the adapter, plays the song and switches to the home tab. Any
 * other variant reports the result of a favorite toggle with a toast, but only while the fragment
 * is still attached.
 */
package app.ui;

import kotlin.collections.CollectionsKt;

import androidx.fragment.app.Fragment;

import android.content.Context;
import android.widget.Toast;

import app.song.adapter.SongAdapter;

import com.evvolia.app.FavoritesFragment;
import com.evvolia.app.MusicManager;
import com.evvolia.app.model.Song;
import com.evvolia.app.util.Logger;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FavoritesCallbackHandler extends Lambda implements Function1 {
    /**
     * 0 selects the play path; every other value selects the favorite-toggle path.
     */
    public final int variant;
    public final FavoritesFragment fragment;
    public final Song song;

    public FavoritesCallbackHandler(FavoritesFragment fragment, Song song, int variant) {
        super(1);
        this.variant = variant;
        this.fragment = fragment;
        this.song = song;
    }

    @Override
    public final Object invoke(Object value) {
        switch (variant) {
            case 0:
                // A false value does nothing and still returns Unit.
                if ((Boolean) value) {
                    FavoritesFragment fragment = this.fragment;
                    ((AutoDownloadManager) fragment.autoDownloadManager.getValue()).reset();
                    Logger logger = Logger.INSTANCE;
                    Song song = this.song;
                    logger.d("FavoritesFragment", "准备播放歌曲: " + song.getName() + ", ID=" + song.getId());
                    logger.d("FavoritesFragment", "歌曲URL: " + song.getUrl());
                    // The requested song is recorded before either branch, so it is set even when
                    // the URL must first be fetched.
                    MusicManager musicManager = MusicManager.Companion.getInstance();
                    musicManager.setRequestedSong(song.getId(), song.getName());
                    SongAdapter songAdapter = fragment.songAdapter;
                    // A null adapter was never assigned, so the lateinit check throws
                    // UninitializedPropertyAccessException here.
                    if (songAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("songAdapter");
                        throw null;
                    }
                    List list = CollectionsKt.toList(songAdapter.songs);
                    // indexOf compares with Song.equals, so for adapter songs [A, B, C] and B
                    // clicked the index is 1, and it is -1 when no equal song is present.
                    int indexOf = list.indexOf(song);
                    // With an empty URL the list is not used: the fragment searches for the link
                    // first and then plays the song.
                    if (song.getUrl().length() == 0) {
                        String id = song.getId();
                        String name = song.getName();
                        String source = song.getSource();
                        boolean signIsEmpty = song.getSign().length() == 0;
                        StringBuilder message = new StringBuilder("歌曲URL为空，尝试直接获取, targetId=" + id + ", source=" + source + ", signEmpty=");
                        message.append(signIsEmpty);
                        logger.w("FavoritesFragment", message.toString());
                        Toast.makeText(fragment.requireContext(), "正在获取歌曲链接...", Toast.LENGTH_SHORT).show();
                        FavoritesFragment.ensureUrlAndPlay(fragment, song);
                    } else {
                        Toast.makeText(fragment.requireContext(), "正在加载: " + song.getName(), Toast.LENGTH_SHORT).show();
                        try {
                            // The playlist is installed before playSongAt because the index refers
                            // to that list; the log counts from one, so index 1 prints as song 2.
                            musicManager.setPlaylistWithTarget(list, indexOf, song.getId(), song.getName());
                            musicManager.playSongAt(fragment.requireContext(), indexOf);
                            logger.d("FavoritesFragment", "播放歌曲成功，播放列表共" + list.size() + "首，从第" + (indexOf + 1) + "首开始, targetId=" + song.getId());
                            fragment.switchToHomeTab();
                        } catch (Exception e) {
                            Logger.INSTANCE.e("FavoritesFragment", "播放歌曲时出错", e);
                            Toast.makeText(fragment.requireContext(), "播放失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return Unit.INSTANCE;
            default:
                // The Boolean is the favorite state after the toggle: true shows the added toast,
                // false the removed one.
                boolean booleanValue = ((Boolean) value).booleanValue();
                Logger logger2 = Logger.INSTANCE;
                Fragment fragment2 = this.fragment;
                logger2.d("FavoritesFragment", "切换收藏状态回调: isFavorite=" + booleanValue + ", isAdded=" + fragment2.isAdded());
                try {
                    // requireContext throws once the fragment is detached, so the toast is skipped
                    // with a warning unless the fragment is added and has a context and a view.
                    if (!fragment2.isAdded() || fragment2.getContext() == null || fragment2.getView() == null) {
                        logger2.w("FavoritesFragment", "Fragment 已分离或上下文无效，跳过回调处理");
                    } else {
                        Song song2 = this.song;
                        if (!booleanValue) {
                            logger2.d("FavoritesFragment", "取消收藏成功: " + song2.getName());
                            Context context = fragment2.requireContext();
                            Toast.makeText(context, "已从收藏中移除", Toast.LENGTH_SHORT).show();
                        } else {
                            logger2.d("FavoritesFragment", "添加收藏成功: " + song2.getName());
                            Context context = fragment2.requireContext();
                            Toast.makeText(context, "已添加到收藏", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e2) {
                    Logger.INSTANCE.e("FavoritesFragment", "处理收藏回调时出错", e2);
                }
                return Unit.INSTANCE;
        }
    }
}
