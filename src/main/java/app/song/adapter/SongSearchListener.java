/*
 * Gathers the outcome of one music search for a shared song. The cover of the first result whose
 * name matches is written into the shared reference, and a CountDownLatch is counted down so a
 * waiting thread can read it. onError and onSuccess each count down once per call, whether the
 * search fails, matches or finds nothing. onSearchResultFound does neither.
 */
package app.song.adapter;

import com.evvolia.app.api.AuthApi;
import com.evvolia.app.api.MusicSearchApi;
import com.evvolia.app.model.Song;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class SongSearchListener implements MusicSearchApi.SearchListener {
    // receives the cover URL of the first matching song
    public final Ref.ObjectRef<String> callback;
    public final CountDownLatch latch;
    public final AuthApi.SharedSong sharedSong;

    public SongSearchListener(Ref.ObjectRef<String> callback, CountDownLatch latch, AuthApi.SharedSong sharedSong) {
        this.callback = callback;
        this.latch = latch;
        this.sharedSong = sharedSong;
    }

    @Override
    public final void onError(String error) {
        this.latch.countDown();
    }

    @Override
    public final void onSearchResultFound(Song song) {
    }

    @Override
    public final void onSuccess(List songs) {
        Iterator it = songs.iterator();
        while (true) {
            if (it.hasNext()) {
                Object next = it.next();
                Song song = (Song) next;
                // Names match when either contains the other, case-sensitively: "Hello" matches a
                // result "Hello (Live)". The loop stops at the first match, even when that result
                // has no cover and the reference stays unchanged.
                if (StringsKt.contains(song.getName(), this.sharedSong.getSong_name(), false) || StringsKt.contains(this.sharedSong.getSong_name(), song.getName(), false)) {
                    if (song != null && song.getCover().length() > 0) {
                        this.callback.element = song.getCover();
                    }
                    this.latch.countDown();
                    return;
                }
            } else {
                break;
            }
        }
        this.latch.countDown();
    }
}
