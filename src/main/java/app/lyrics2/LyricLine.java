/*
 * Immutable value for one lyric line: its time, text, word list, translation and romanization.
 * copy builds a new line in which each set bit of mask keeps the old field instead of the passed
 * value. Equality, hashing and toString cover all five fields.
 */
package app.lyrics2;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LyricLine {

    public final long time;

    public final String text;

    public final List<LyricWord> words;

    public final String translation;

    public final String roman;

    public LyricLine(long time, String text, List<LyricWord> words, String translation, String roman) {
        Intrinsics.checkNotNullParameter(text, "text");

        this.time = time;
        this.text = text;
        this.words = words;
        this.translation = translation;
        this.roman = roman;
    }

    /**
     * Bit 1 keeps time, bit 4 keeps words, bit 8 keeps translation and bit 16 keeps roman; text
     * always comes from line, and bit 2 is not read. Example: mask 9 (1+8) keeps the old time and
     * translation and uses newWords and roman as passed.
     */
    public static LyricLine copy(LyricLine line, long time, ArrayList<LyricWord> newWords, String translation, String roman, int mask) {
        if ((mask & 1) != 0) {
            time = line.time;
        }
        String text = line.text;
        List<LyricWord> words = newWords;
        if ((mask & 4) != 0) {
            words = line.words;
        }
        if ((mask & 8) != 0) {
            translation = line.translation;
        }
        if ((mask & 16) != 0) {
            roman = line.roman;
        }
        Intrinsics.checkNotNullParameter(text, "text");
        // words must be non-null here, although the constructor does not check it.
        Intrinsics.checkNotNullParameter(words, "words");
        return new LyricLine(time, text, words, translation, roman);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LyricLine)) {
            return false;
        }
        LyricLine line = (LyricLine) other;
        if (this.time != line.time) {
            return false;
        }
        if (!Intrinsics.areEqual(this.text, line.text)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.words, line.words)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.translation, line.translation)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.roman, line.roman)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = Long.hashCode(this.time);
        int h = (this.text.hashCode() + hashCode * 31) * 31;
        h = (this.words.hashCode() + h) * 31;
        // translation and roman may be null, and a null adds 0 to the hash.
        h = h + (this.translation == null ? 0 : this.translation.hashCode());
        int h2 = h * 31;
        int h3 = this.roman != null ? this.roman.hashCode() : 0;
        return h2 + h3;
    }

    @Override
    public final String toString() {
        return "LyricLine(time=" + this.time + ", text=" + this.text + ", words=" + this.words + ", translation=" + this.translation + ", roman=" + this.roman + ")";
    }
}
