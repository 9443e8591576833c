/*
 * One timed word or text segment with a nullable start and end in milliseconds. In word-timed
 * lines, parseLrc rewrites each word to end at the next word's start, so only the last word's end
 * comes from a closing stamp, if one is present. Equality covers all fields, and hashCode is
 * (start*31+end)*31+text with null times counted as 0, so text must be non-null.
 */
package app.lyrics;

public final class LyricsWord {

    public LyricsWord(Integer start, Integer end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    @Override
    public final String toString() {
        return "LyricsWord(start=" +start + ", end=" + end+ ", text=" + text + ")";
    }

    @Override
    public final int hashCode() {
        int startHash = start == null ? 0 : start.hashCode();
        int endHash = end == null ? 0 : end.hashCode();
        return text.hashCode() + (endHash + startHash * 0x1f) * 0x1f;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(!(other instanceof LyricsWord)) {
            return false;
        }

        if(!kotlin.jvm.internal.Intrinsics.areEqual(start, ((LyricsWord)other).start)) {
            return false;
        }

        if(!kotlin.jvm.internal.Intrinsics.areEqual(end, ((LyricsWord)other).end)) {
            return false;
        }

        if(!kotlin.jvm.internal.Intrinsics.areEqual(text, ((LyricsWord)other).text)) {
            return false;
        }


        return true;


    }

    public final Integer start;
    public final Integer end;
    public final String text;
}
