/*
 * Value type for one lyric line whose start and end are fixed integers. It holds the line's
 * FSLyricsWord list and has hand-written equals, hashCode and toString.
 */
package app.lyrics;

/** A timed lyric line with its words, every start and end set, as LyricsUtils.applyDuration returns it. */
public final class FSLyricsLine {
    public final int start;
    public final int end;
    /**
     * The list is kept by reference, not copied, so later changes to it change equals and
     * hashCode.
     */
    public final java.util.ArrayList<FSLyricsWord> words;

    /**
     * The argument order (words, start, end) differs from the field order.
     */
    public FSLyricsLine(java.util.ArrayList<FSLyricsWord> words, int start, int end) {
        this.start = start;
        this.end = end;
        this.words = words;
    }

    @Override
    public boolean equals(Object obj) {
        // Value equality over start, end and the words' contents; hashCode combines the same three
        // fields, so the two stay consistent.
        if (this != obj) {
            // instanceof is false for null, so equals(null) returns false.
            if (!(obj instanceof FSLyricsLine)) return false;
            FSLyricsLine that = (FSLyricsLine)obj;
            if (this.start != that.start || this.end != that.end || !this.words.equals(that.words)) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null words list would throw NullPointerException here, since the constructor does not
        // check it.
        return (((Integer.hashCode(this.start) * 31) + Integer.hashCode(this.end)) * 31) + this.words.hashCode();
    }

    @Override
    public String toString() {
        return "FSLyricsLine(start=" + this.start + ", end=" + this.end + ", words=" + this.words + ")";
    }
}
