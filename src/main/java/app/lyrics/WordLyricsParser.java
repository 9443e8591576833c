/*
 * Turns lyric text into timed lines. Each text line is matched against linePattern, and its body
 * is scanned with syllablePattern to build LyricsWord entries for one LyricsLine.
 */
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
        // Each syllable match captures a start, a duration and the text after them; the lookahead
        // ends the text just before the next '(' of a three-number group. Example: the body
        // (100,200,0)Hel(300,150,0)lo yields Hel from 100 to 300 and lo from 300 to 450.
        syllablePattern = new Regex("(?:\\[\\d+,\\d+\\])?\\((\\d+),(\\d+),\\d+\\)((?:.(?!\\d+,\\d+,\\d+\\)))*)");
    }

    public static ArrayList parseLines(String text) {
        ArrayList lines = new ArrayList();
        // Splits only on newline; trim strips a trailing carriage return and other surrounding
        // whitespace. Empty input yields an empty list.
        for (String line : (List<String>) StringsKt.split(text, new String[]{"\n"}, false, 0)) {
            String trimmed = StringsKt.trim((CharSequence) line).toString();
            if (StringsKt.startsWith(trimmed, "[", false)) {
                MatchResult lineMatch = linePattern.matchEntire(trimmed);
                // Lines that start with [ but do not fit the pattern are dropped without any
                // error.
                if (lineMatch == null) {
                    continue;
                }
                int start = Integer.parseInt((String) lineMatch.getGroupValues().get(1));
                // Both kinds of header hold a duration, which is turned into an absolute end, so
                // [1000,2500] gives end 3500; numbers too large for int make parseInt throw
                // NumberFormatException.
                int end = Integer.parseInt((String) lineMatch.getGroupValues().get(2)) + start;
                String body = (String) lineMatch.getGroupValues().get(3);
                ArrayList words = new ArrayList();
                Iterator syllableMatches = syllablePattern.findAll(body, 0).iterator();
                while (syllableMatches.hasNext()) {
                    MatchResult syllableMatch = (MatchResult) syllableMatches.next();
                    int wordStart = Integer.parseInt((String) syllableMatch.getGroupValues().get(1));
                    int wordEnd = Integer.parseInt((String) syllableMatch.getGroupValues().get(2)) + wordStart;
                    String wordText = (String) syllableMatch.getGroupValues().get(3);
                    words.add(new LyricsWord(Integer.valueOf(wordStart), Integer.valueOf(wordEnd), wordText));
                }
                // A body without syllable timing becomes a single word spanning the whole line.
                if (words.isEmpty()) {
                    words.add(new LyricsWord(Integer.valueOf(start), Integer.valueOf(end), body));
                }
                lines.add(new LyricsLine(Integer.valueOf(start), Integer.valueOf(end), words));
            }
        }
        return lines;
    }
}
