/*
 * A coroutine body built on Kotlin's SuspendLambda base. create copies fetcher, song and mode into
 * a new instance bound to the given continuation, and invoke runs that copy's invokeSuspend with
 * Unit. invokeSuspend makes a single fetcher call with no suspension point, so its value comes
 * straight back.
 */
package app.ui;

import com.evvolia.app.api.SongSearchClient;
import com.evvolia.app.model.Song;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// Mode 0 fetches the song URL directly, any other mode the lyric (SongSearchClient, no search); a failure yields null.
public final class SongFetchSuspend extends SuspendLambda implements Function2<Object, Object, Object> {

    public final int mode;
    public final SongSearchClient.Companion fetcher;
    public final Song song;

    public SongFetchSuspend(SongSearchClient.Companion fetcher, Song song, Continuation completion, int mode) {
        // Arity 2 matches Function2.
        super(2, completion);
        this.mode = mode;
        this.fetcher = fetcher;
        this.song = song;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Any mode other than 0 becomes 1 in the copy, which selects the same branch.
        switch (this.mode) {
            case 0:
                return new SongFetchSuspend(this.fetcher, this.song, completion, 0);
            default:
                return new SongFetchSuspend(this.fetcher, this.song, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each call builds a fresh instance and starts it with Unit.
        return ((SongFetchSuspend) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.mode) {
            case 0:
                {
                    // Throws only when resumed with a failed Result; Unit passes through.
                    ResultKt.throwOnFailure(result);
                    String text = null;
                    try {
                        text = this.fetcher.fetchSongUrl(this.song);
                    } catch (Exception e) {}
                    return text;
                }
            default:
                {
                    ResultKt.throwOnFailure(result);
                    String text = null;
                    try {
                        text = this.fetcher.fetchLyric(this.song);
                    } catch (Exception e) {}
                    return text;
                }
        }
    }
}
