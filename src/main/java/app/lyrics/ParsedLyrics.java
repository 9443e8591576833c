/*
 * Holds lyric tags and a multi map of tracks, compared by value on both. hashCode is
 * tags*31+multi, so both maps must be non-null. multi declares no type parameters, so readers cast
 * its values when they take them out.
 */
package app.lyrics;

import java.util.Map;

public final class ParsedLyrics {

    public ParsedLyrics(Map<String, String> tags, Map multi) {
        this.tags = tags;
        this.multi = multi;
    }

    @Override
    public final String toString() {
        return "ParsedLyrics(tags=" + tags +", multi=" + multi + ")";
    }

    @Override
    public final int hashCode() {
        return multi.hashCode() + tags.hashCode() * 0x1f;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(!(other instanceof ParsedLyrics)) {
            return false;
        }

        if(!kotlin.jvm.internal.Intrinsics.areEqual(tags, ((ParsedLyrics)other).tags)) {
            return false;
        }

        if(!kotlin.jvm.internal.Intrinsics.areEqual(multi, ((ParsedLyrics)other).multi)) {
            return false;
        }

        return true;
    }
    public final Map<String, String> tags;
    public final Map multi;
}
