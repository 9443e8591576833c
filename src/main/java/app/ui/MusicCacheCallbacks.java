/*
 * Four shared single-argument callbacks used around music cache downloads, selected by kind: a
 * byte-to-hex formatter, two progress loggers, and a no-op that only null-checks a LyricLine.
 */
package app.ui;

import android.util.Log;

import app.lyrics2.LyricLine;

import java.util.Arrays;

public final class MusicCacheCallbacks extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final MusicCacheCallbacks HEX_FORMATTER = new MusicCacheCallbacks(1, 0);
    public static final MusicCacheCallbacks RETRY_PROGRESS_LOGGER = new MusicCacheCallbacks(1, 1);
    public static final MusicCacheCallbacks PROGRESS_LOGGER = new MusicCacheCallbacks(1, 2);
    public static final MusicCacheCallbacks IGNORE_RESULT = new MusicCacheCallbacks(1, 3);
    public final int kind;

    public MusicCacheCallbacks(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                // Formats one byte as two lowercase hex digits, read as unsigned: 10 gives "0a"
                // and -1 gives "ff".
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) value).byteValue())}, 1));
            case 1:
                // Kinds 1 and 2 log the same percentage under the MusicManager tag and differ only
                // in the retry marker.
                Log.d("MusicManager", "缓存下载进度(重试): " + ((Number) value).intValue() + "%");
                return kotlin.Unit.INSTANCE;
            case 2:
                Log.d("MusicManager", "缓存下载进度: " + ((Number) value).intValue() + "%");
                return kotlin.Unit.INSTANCE;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((LyricLine) value, "it");
                return kotlin.Unit.INSTANCE;
        }
    }
}
