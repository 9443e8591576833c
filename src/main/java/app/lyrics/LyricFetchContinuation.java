/*
 * Holds the suspended state of LyricSource.fetchLyrics: the repository, title, artist, duration,
 * source iterator, error list, resume result and label. invokeSuspend stores the result, sets the
 * label's sign bit and calls fetchLyrics again with null and zero arguments, passing itself as the
 * continuation.
 */
package app.lyrics;

import java.util.Iterator;
import java.util.List;

public final class LyricFetchContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public LyricSource spilledRepository;
    public String title;
    public String artist;
    public Object source;
    public List errors;
    public Iterator sourceIterator;
    public long durationMs;
    public Object result;
    public int label;
    public final LyricSource repository;

    public LyricFetchContinuation(LyricSource repository, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label = this.label | Integer.MIN_VALUE;
        return this.repository.fetchLyrics(null, null, null, 0L, this);
    }
}
