/*
 * Immutable timed span of lyric text, with start and end in milliseconds; equals and hashCode use
 * both times and the text.
 */
package app.lyrics2;

import kotlin.jvm.internal.Intrinsics;

public final class LyricWord {

    public final long startMs;

    public final long endMs;

    public final String text;

    public LyricWord(long startMs, long endMs, String text) {
        // Only text is checked; startMs and endMs are stored without checking that start comes
        // before end.
        Intrinsics.checkNotNullParameter(text, "text");

        this.startMs = startMs;
        this.endMs = endMs;
        this.text = text;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LyricWord)) {
            return false;
        }
        LyricWord word = (LyricWord) other;
        if (this.startMs != word.startMs) {
            return false;
        }
        if (this.endMs != word.endMs) {
            return false;
        }
        if (!Intrinsics.areEqual(this.text, word.text)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the three fields with factor 31, in the same order equals checks them.
        int hc = Long.hashCode(this.startMs);
        int hc2 = (hc * 31) + Long.hashCode(this.endMs);
        return (hc2 * 31) + this.text.hashCode();
    }

    @Override
    public final String toString() {
        return "LyricWord(startMs=" + this.startMs + ", endMs=" + this.endMs + ", text=" + this.text + ")";
    }
}
