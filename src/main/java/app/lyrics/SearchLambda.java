/*
 * Adapts a Kotlin function reference taking three arguments plus a continuation into a lyric
 * lookup. invoke casts the duration and forwards to searchSuspend, which builds the coroutine
 * chosen by variant and runs it with withContext on the IO dispatcher. The caller suspends until
 * that coroutine returns its lines or null.
 */
package app.lyrics;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class SearchLambda extends FunctionReferenceImpl implements Function4 {
    /**
     * Taken from the last constructor argument and read on every call to choose which lookup to
     * build.
     */
    public final int variant;

    public SearchLambda(int arity, Object receiver, Class owner, String name, String signature, int flags, int variant_, int variant) {
        super(arity, receiver, owner, name, signature, flags);
        this.variant = variant;
    }

    @Override
    public Object invoke(Object a0, Object a1, Object a2, Object continuation) {
        // The third argument must be a Long and the first two Strings; a wrong type throws
        // ClassCastException here or in searchSuspend.
        return searchSuspend(a0, a1, (Long) a2, (Continuation) continuation);
    }

    // Runs the selected lyric lookup coroutine on the IO dispatcher.
    public Object searchSuspend(Object a0, Object a1, Long a2, Continuation continuation) {
        // Variants 0-2 build LyricSourceFetch with 2, 3 and 1. Variants 3, 4 and the rest
        // build LyricSearchCoroutine with 1, 2 and 0, which search NetEase, QQ Music and Kugou. A
        // null a2 throws on unboxing.
        switch (variant) {
            // getClass throws if the receiver is null, and the cast throws if it is not a
            // LyricSource. The coroutine is built with a null completion because withContext
            // starts it with its own.
            case 0: { String t=(String)a0,a=(String)a1; long d=a2.longValue(); ((LyricSource)receiver).getClass(); LyricSourceFetch l=new LyricSourceFetch(t,a,d,null,2); return BuildersKt.withContext(Dispatchers.getIO(), l, continuation); }
            case 1: { String t=(String)a0,a=(String)a1; long d=a2.longValue(); ((LyricSource)receiver).getClass(); LyricSourceFetch l=new LyricSourceFetch(t,a,d,null,3); return BuildersKt.withContext(Dispatchers.getIO(), l, continuation); }
            case 2: { String t=(String)a0,a=(String)a1; long d=a2.longValue(); ((LyricSource)receiver).getClass(); LyricSourceFetch l=new LyricSourceFetch(t,a,d,null,1); return BuildersKt.withContext(Dispatchers.getIO(), l, continuation); }
            case 3: { String t=(String)a0,a=(String)a1; long d=a2.longValue(); ((LyricSource)receiver).getClass(); LyricSearchCoroutine l=new LyricSearchCoroutine(t,a,d,null,1); return BuildersKt.withContext(Dispatchers.getIO(), l, continuation); }
            case 4: { String t=(String)a0,a=(String)a1; long d=a2.longValue(); ((LyricSource)receiver).getClass(); LyricSearchCoroutine l=new LyricSearchCoroutine(t,a,d,null,2); return BuildersKt.withContext(Dispatchers.getIO(), l, continuation); }
            default: { String t=(String)a0,a=(String)a1; long d=a2.longValue(); ((LyricSource)receiver).getClass(); LyricSearchCoroutine l=new LyricSearchCoroutine(t,a,d,null,0); return BuildersKt.withContext(Dispatchers.getIO(), l, continuation); }
        }
    }
}
