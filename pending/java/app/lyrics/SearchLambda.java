package app.lyrics;

import w6.d0_2;

public final class SearchLambda extends m6.g implements a6.a_2 {
    public final int variant;

    public SearchLambda(int arity, Object receiver, Class owner, String name, String signature, int flags, int variant_, int variant) {
        super(arity, receiver, owner, name, signature, flags, variant_);
        this.variant = variant;
    }

    // Runs the selected lyric lookup coroutine on the IO dispatcher.
    public Object searchSuspend(Object a0, Object a1, Long a2, f6.c_2 continuation) {
        // Variants 0-2 build LyricLookupCoroutine with 2, 3 and 1. Variants 3, 4 and the rest
        // build LyricSearchCoroutine with 1, 2 and 0, which search NetEase, QQ Music and Kugou. A
        // null a2 throws on unboxing.
        switch (variant) {
            case 0: { String t=(String)a0,a=(String)a1; long d=a2.longValue(); ((LyricSource)g).getClass(); LyricLookupCoroutine l=new LyricLookupCoroutine(t,a,d,null,2); return w6.v_2.t(d0_2.b, l, continuation); }
            case 1: { String t=(String)a0,a=(String)a1; long d=a2.longValue(); ((LyricSource)g).getClass(); LyricLookupCoroutine l=new LyricLookupCoroutine(t,a,d,null,3); return w6.v_2.t(d0_2.b, l, continuation); }
            case 2: { String t=(String)a0,a=(String)a1; long d=a2.longValue(); ((LyricSource)g).getClass(); LyricLookupCoroutine l=new LyricLookupCoroutine(t,a,d,null,1); return w6.v_2.t(d0_2.b, l, continuation); }
            case 3: { String t=(String)a0,a=(String)a1; long d=a2.longValue(); ((LyricSource)g).getClass(); LyricSearchCoroutine l=new LyricSearchCoroutine(t,a,d,null,1); return w6.v_2.t(d0_2.b, l, continuation); }
            case 4: { String t=(String)a0,a=(String)a1; long d=a2.longValue(); ((LyricSource)g).getClass(); LyricSearchCoroutine l=new LyricSearchCoroutine(t,a,d,null,2); return w6.v_2.t(d0_2.b, l, continuation); }
            default: { String t=(String)a0,a=(String)a1; long d=a2.longValue(); ((LyricSource)g).getClass(); LyricSearchCoroutine l=new LyricSearchCoroutine(t,a,d,null,0); return w6.v_2.t(d0_2.b, l, continuation); }
        }
    }
}
