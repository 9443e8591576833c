/*
 * Value type for one word of an FSLyricsLine, with text and integer start and end, as built by
 * LyricsUtils.applyDuration.
 */
package app.lyrics;

public final class FSLyricsWord {
    public final int start;
    public final int end;
    public final String text;

    /**
     * The argument order is (text, start, end).
     */
    public FSLyricsWord(String text, int start, int end) {
        // A null text is rejected here, so hashCode and toString can rely on it.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        this.start = start;
        this.end = end;
        this.text = text;
    }

    @Override
    public boolean equals(Object obj) {
        // Two words with the same start, end and text are equal, and hashCode mixes exactly those
        // fields.
        if (this == obj) return true;
        if (!(obj instanceof FSLyricsWord)) return false;
        FSLyricsWord that = (FSLyricsWord)obj;
        if (this.start != that.start) return false;
        if (this.end != that.end) return false;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.text, that.text);
    }

    @Override
    public int hashCode() {
        // Example: start 0 and end 0 give (0*31+0)*31 plus the text hash, which is just the text's
        // hash.
        return (((Integer.hashCode(this.start) * 31) + Integer.hashCode(this.end)) * 31) + this.text.hashCode();
    }

    @Override
    public String toString() {
        return "FSLyricsWord(start=" + this.start + ", end=" + this.end + ", text=" + this.text + ")";
    }
}
