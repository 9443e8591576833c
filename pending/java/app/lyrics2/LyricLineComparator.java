package app.lyrics2;

import java.util.Comparator;

public final class LyricLineComparator implements Comparator<LyricLine> {

    public final int mode;

    public LyricLineComparator(int mode) {
        this.mode = mode;
    }

    /**
     * Every mode passes the same two time values to m7.d_2.h, so mode does not change the result.
     */
    @Override
    public final int compare(LyricLine first, LyricLine second) {
        switch (mode) {
            case 0:
                return m7.d_2.h(first.time, second.time);
            default:
                return m7.d_2.h(first.time, second.time);
        }
    }
}
