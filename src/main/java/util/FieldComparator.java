/*
 * Compares two lyric lines by start only, via Kotlin's compareValues, so lines with equal starts
 * compare as 0 and a stable sort keeps their order.
 */
package util;

import java.util.Comparator;

import app.lyrics.LyricsLine;

/** Orders lyric lines by start time; a null start sorts first. LrcParser passes field 3. */
public final class FieldComparator implements Comparator<LyricsLine> {

    public final int field;

    public FieldComparator(int field) {
        this.field = field;
    }

    @Override
    public final int compare(LyricsLine first, LyricsLine second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(first.start, second.start);
    }
}
