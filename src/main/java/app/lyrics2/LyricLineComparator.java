package app.lyrics2;

import java.util.Comparator;

public final class LyricLineComparator implements Comparator<LyricLine> {

    public final int mode;

    public LyricLineComparator(int mode) {
        this.mode = mode;
    }

    /**
     * Every mode compares the same two time values, so mode does not change the result.
     */
    @Override
    public final int compare(LyricLine first, LyricLine second) {
        switch (mode) {
            case 0:
                return kotlin.comparisons.ComparisonsKt.compareValues(first.time, second.time);
            default:
                return kotlin.comparisons.ComparisonsKt.compareValues(first.time, second.time);
        }
    }
}
