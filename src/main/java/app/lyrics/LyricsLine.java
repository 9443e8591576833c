/*
 * One timed lyric line: start and end in milliseconds, either possibly null, plus its words.
 * parseLrc builds each line with a start and leaves the end null when no stamp closes the text. It
 * may later replace the line with a copy whose end is the next line's start. Equality covers all
 * three fields, and hashCode is (start*31+end)*31+words with null times counted as 0, so words
 * must be non-null.
 */
package app.lyrics;

import java.util.List;

public final class LyricsLine {

    public LyricsLine(Integer start, Integer end, List<LyricsWord> words) {
        this.start = start;
        this.end = end;
        this.words = words;
    }

    @Override
    public final String toString() {
        return "LyricsLine(start=" + start +", end=" +end +", words=" + words + ")";
    }

    @Override
    public final int hashCode() {
        int startHash = start == null ? 0 : start.hashCode();
        int endHash = end == null ? 0 : end.hashCode();
        return words.hashCode() + (endHash + startHash * 0x1f) * 0x1f;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(!(other instanceof LyricsLine)) {
            return false;
        }

        if(!kotlin.jvm.internal.Intrinsics.areEqual(start, ((LyricsLine)other).start)) {
            return false;
        }

        if(!kotlin.jvm.internal.Intrinsics.areEqual(end, ((LyricsLine)other).end)) {
            return false;
        }

        if(!kotlin.jvm.internal.Intrinsics.areEqual(words, ((LyricsLine)other).words)) {
            return false;
        }

        return true;
    }

    public final Integer start;
    public final Integer end;
    public final List<LyricsWord> words;
}
