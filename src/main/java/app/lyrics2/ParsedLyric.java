/*
 * Result of parsing a lyric: the list of lines, a file offset and whether the source was TTML,
 * with equals, hashCode and toString over all three.
 */
package app.lyrics2;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ParsedLyric {

    public final List<LyricLine> lines;

    public final long fileOffset;

	public final boolean isTtml;
    
	public ParsedLyric(List<LyricLine> lines, long fileOffset, boolean isTtml) {
        Intrinsics.checkNotNullParameter(lines, "lines");
		// The list is stored as given, so later changes the caller makes to it show through this
		// object.
		this.lines = lines;
		this.fileOffset = fileOffset;
		this.isTtml = isTtml;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ParsedLyric)) {
            return false;
        }
        ParsedLyric lyric = (ParsedLyric) other;
        if (!Intrinsics.areEqual(this.lines, lyric.lines)) {
            return false;
        }
        if (this.fileOffset != lyric.fileOffset) {
            return false;
        }
        if (this.isTtml != lyric.isTtml) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash folds the three fields with factor 31: a lines hash h gives (h*31 +
        // Long.hashCode(fileOffset))*31 + Boolean.hashCode(isTtml).
        int hc = this.lines.hashCode();
        int hc2 = (hc * 31) + Long.hashCode(this.fileOffset);
        return (hc2 * 31) + Boolean.hashCode(this.isTtml);
    }

    @Override
    public final String toString() {
        return "ParsedLyric(lines=" + this.lines + ", fileOffset=" + this.fileOffset + ", isTtml=" + this.isTtml + ")";
    }
}
