package app.lyrics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Parses lines of the form "[start,duration](start,duration,0)word..." into timed lines and words.
 */
public abstract class WordLyricsParser {
    public static final Regex linePattern;
    public static final Regex syllablePattern;

    static {
        linePattern = new Regex("^\\[(\\d+),(\\d+)\\](.*)$");
        // Each match is a "(start,duration,n)" triple followed by text up to the next triple. The
        // third number is matched but ignored. The lookahead stops the text before the "(" of the
        // next triple.
        syllablePattern = new Regex("(?:\\[\\d+,\\d+\\])?\\((\\d+),(\\d+),\\d+\\)((?:.(?!\\d+,\\d+,\\d+\\)))*)");
    }

    /**
     * Returns timed lines in input order. Lines that do not start with '[' or do not match the
     * whole line form are skipped silently.
     */
    public static ArrayList parseLines(String str) {
        ArrayList arrayList = new ArrayList();
        for (String line : (List<String>) StringsKt.split(str, new String[]{"\n"}, false, 0)) {
            String trim = StringsKt.trim((CharSequence) line).toString();
            if (StringsKt.startsWith(trim, "[", false)) {
                MatchResult matchAt = linePattern.matchEntire(trim);
                if (matchAt == null) {
                    continue;
                }
                int parseInt = Integer.parseInt((String) matchAt.getGroupValues().get(1));
                // End is start plus duration, e.g. [2000,1500] spans 2000 to 3500.
                int parseInt2 = Integer.parseInt((String) matchAt.getGroupValues().get(2)) + parseInt;
                String str2 = (String) matchAt.getGroupValues().get(3);
                ArrayList arrayList2 = new ArrayList();
                Iterator it2 = syllablePattern.findAll(str2, 0).iterator();
                while (it2.hasNext()) {
                    MatchResult syllableMatch = (MatchResult) it2.next();
                    int parseInt3 = Integer.parseInt((String) syllableMatch.getGroupValues().get(1));
                    int parseInt4 = Integer.parseInt((String) syllableMatch.getGroupValues().get(2)) + parseInt3;
                    String str3 = (String) syllableMatch.getGroupValues().get(3);
                    arrayList2.add(new LyricsWord(Integer.valueOf(parseInt3), Integer.valueOf(parseInt4), str3));
                }
                // With no syllable triples, the whole body becomes one word spanning the line, so
                // its text is not lost.
                if (arrayList2.isEmpty()) {
                    arrayList2.add(new LyricsWord(Integer.valueOf(parseInt), Integer.valueOf(parseInt2), str2));
                }
                arrayList.add(new LyricsLine(Integer.valueOf(parseInt), Integer.valueOf(parseInt2), arrayList2));
            }
        }
        return arrayList;
    }
}
