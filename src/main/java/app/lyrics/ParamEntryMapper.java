/*
 * Turns one map entry with a String key and value into "key=value", URL-encoding each side through
 * KugouApi.urlEncode on the held instance.
 */
package app.lyrics;

import java.util.Map;

import kugou.api.KugouApi;

/** Map.Entry<String,String> -> URL-encoded "key=value". */
public final class ParamEntryMapper extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final KugouApi source;

    public ParamEntryMapper(KugouApi source, int kind) {
        super(1);
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Object invoke(Object p1) {
        Map.Entry entry = (Map.Entry)p1;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "<name for destructuring parameter 0>");
        String key = (String)entry.getKey();
        String value = (String)entry.getValue();
        // A null key or value throws NullPointerException here, before any encoding.
        kotlin.jvm.internal.Intrinsics.checkNotNull(key);
        String strUrlEncode = KugouApi.urlEncode(source, key);
        kotlin.jvm.internal.Intrinsics.checkNotNull(value);
        return strUrlEncode + "=" + KugouApi.urlEncode(source, value);
    }
}
