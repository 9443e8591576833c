/*
 * Carries the synced and plain lyric text fetched for an Lrclib match, either of which may be
 * null; the Lrclib branch of LyricSourceFetch uses syncedLyrics and falls back to plainLyrics only
 * when synced is null.
 */
package app.lyrics;

public final class LyricResult {

    public LyricResult(String syncedLyrics, String plainLyrics) {
        this.syncedLyrics = syncedLyrics;
        this.plainLyrics = plainLyrics;
    }

    @Override
    public final String toString() {
        return "LyricResult(syncedLyrics=" + syncedLyrics + ", plainLyrics=" +plainLyrics + ")";
    }

    @Override
    public final int hashCode() {
        // A null field hashes as 0, so the result is synced*31+plain, and a result with both
        // fields null hashes to 0.
        int syncedHash = syncedLyrics == null ? 0 : syncedLyrics.hashCode();
        int plainHash = plainLyrics == null ? 0 : plainLyrics.hashCode();
        return syncedHash * 0x1f + plainHash;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(!(other instanceof LyricResult)) {
            return false;
        }

        if(!kotlin.jvm.internal.Intrinsics.areEqual(syncedLyrics, ((LyricResult)other).syncedLyrics)) {
            return false;
        }

        if(!kotlin.jvm.internal.Intrinsics.areEqual(plainLyrics, ((LyricResult)other).plainLyrics)) {
            return false;
        }

        return true;
    }
    public final String syncedLyrics;
    public final String plainLyrics;
}
