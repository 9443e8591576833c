/*
 * Looks up a cover for a shared song on whichever thread runs this task, then stores it and shows
 * it. run blocks in runBlocking while MusicSearchApi.searchMusic, called with 3, reports to a
 * SongSearchListener. That listener shares a one-slot holder and a one-count latch with run. After
 * the latch opens or 15 seconds pass, run reads the holder. A non-empty URL is written to the song
 * first and only then loaded into the view on its UI thread.
 */
package app.song.adapter;

import android.widget.ImageView;

import com.evvolia.app.api.AuthApi;
import com.evvolia.app.api.MusicSearchApi;
import com.evvolia.app.util.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import coil.Coil;
import coil.request.ImageRequest;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;

/**
 * Background cover search for a shared song that has no cover (SharedSongAdapter.fetchCover starts
 * it once per song). The first matching result's cover is kept on the song and shown if the view
 * still shows that song.
 */
public final class SharedCoverSearchTask implements Runnable {
    public final AuthApi.SharedSong song;
    public final ImageView imageView;
    public final String keyword;

    public SharedCoverSearchTask(AuthApi.SharedSong song, ImageView imageView, String keyword) {
        this.song = song;
        this.imageView = imageView;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        // Ref.ObjectRef is a mutable box, so the listener can fill in a value that run reads
        // afterwards; it starts as null.
        Ref.ObjectRef<String> cover = new Ref.ObjectRef<>();
        CountDownLatch latch = new CountDownLatch(1);
        SongSearchListener listener = new SongSearchListener(cover, latch, song);
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> new MusicSearchApi().searchMusic(keyword, listener, 3, (Continuation) continuation));
            // Whether the wait ends by count-down or by the 15 second limit, run goes on to read
            // the holder in the same way.
            latch.await(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.INSTANCE.e("SharedSongAdapter", "搜索共享歌曲封面失败", e);
            return;
        }
        String url = cover.element;
        if (url == null || url.length() == 0) {
            return;
        }
        song.setSong_cover(url);
        imageView.post(() -> {
            // The row may show another song by now; its tag holds the song id it was bound to.
            if (song.getSong_id().equals(imageView.getTag())) {
                Coil.imageLoader(imageView.getContext()).enqueue(
                        new ImageRequest.Builder(imageView.getContext()).data(url).target(imageView).build());
            }
        });
    }
}
