package app.lyrics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses lyrics from a lyric document with per-word timings, falling back to LRC or plain text.
 */
public abstract class LyricsParser {
    public static final text.Regex lyricContentPattern;
    public static final text.Regex lineTimePattern;
    public static final text.Regex metaTagPattern;
    public static final text.Regex wordOffsetPattern;
    public static final text.Regex wordTimePattern;

    static {
        // Flag 32 is Pattern.DOTALL, so the lazy content group can span the newlines between timed
        // lines. Only the first such tag in the document is read.
        Pattern pattern = Pattern.compile("<Lyric_1 LyricType=\"1\" LyricContent=\"(?<content>.*?)\"/>", 32);
        runtime.Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        lyricContentPattern = new text.Regex(pattern);
        metaTagPattern = new text.Regex("^\\[(\\w+):([^\\]]*)\\]$");
        lineTimePattern = new text.Regex("^\\[(\\d+),(\\d+)\\](.*)$");
        // Each match is one word: an optional line-time prefix, then text up to the next
        // "(start,duration)" pair, then that pair. Text after the last pair on a line is not
        // captured.
        wordTimePattern = new text.Regex("(?:\\[\\d+,\\d+\\])?(?<content>(?:(?!\\(\\d+,\\d+\\)).)*)\\((?<start>\\d+),(?<duration>\\d+)\\)");
        wordOffsetPattern = new text.Regex("^\\(\\d+,\\d+\\)$");
    }

    /**
     * Returns metadata tags and timed lines. It tries the embedded lyric tag first, then LRC when
     * the text has brackets, then plain text. The map is always empty for the last two paths.
     */
    public static core.Pair parseLyrics(String str) {
        List list;
        if (lyricContentPattern.pattern.matcher(str).find()) {
            Matcher matcher = lyricContentPattern.pattern.matcher(str);
            runtime.Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
            text.MatchResult matchAt = regex.RegexUtils.findMatch(matcher, 0, str);
            if (matchAt == null) {
                return new core.Pair(collections.EmptyMap.INSTANCE, collections.EmptyList.INSTANCE);
            }
            text.MatchGroup contentGroup = regex.RegexUtils.namedGroup(matchAt.groups, "content");
            // A tag that is present but empty gives empty results; it does not fall back to LRC or
            // plain text.
            if (contentGroup == null || contentGroup.value.length() == 0) {
                return new core.Pair(collections.EmptyMap.INSTANCE, collections.EmptyList.INSTANCE);
            }
            String content = contentGroup.value;
            Map linkedHashMap = new LinkedHashMap();
            ArrayList arrayList = new ArrayList();
            for (String line : (List<String>) text.TextUtils.split(content, new String[]{"\n"})) {
                String trim = text.TextUtils.trim(line).toString();
                text.MatchResult matchAt2 = lineTimePattern.matchEntire(trim);
                if (matchAt2 != null) {
                    int parseInt = Integer.parseInt((String) matchAt2.groupValues().get(1));
                    // End is start plus duration, e.g. [1000,2500] gives 1000 to 3500. A number
                    // beyond int range throws NumberFormatException.
                    int parseInt2 = Integer.parseInt((String) matchAt2.groupValues().get(2)) + parseInt;
                    String str2 = (String) matchAt2.groupValues().get(3);
                    // A body made only of one "(start,duration)" pair has timing but no text, so
                    // it becomes a line with no words.
                    if (text.StringPrefixes.startsWith(str2, "(", false) && text.StringPrefixes.endsWith(str2, ")", false) && wordOffsetPattern.pattern.matcher(str2).matches()) {
                        arrayList.add(new LyricsLine(Integer.valueOf(parseInt), Integer.valueOf(parseInt2), collections.EmptyList.INSTANCE));
                    } else {
                        ArrayList arrayList2 = new ArrayList();
                        sequences.SequenceIterator it2 = new sequences.SequenceIterator(text.Regex.findAll(wordTimePattern, str2));
                        while (it2.hasNext()) {
                            text.MatchGroups groups = ((text.MatchResult) it2.next()).groups;
                            text.MatchGroup wordGroup = regex.RegexUtils.namedGroup(groups, "content");
                            String word;
                            if (wordGroup != null) {
                                word = wordGroup.value;
                            } else {
                                word = "";
                            }
                            // Words that are only a carriage return are skipped.
                            if (!word.equals("\r")) {
                                text.MatchGroup startGroup = regex.RegexUtils.namedGroup(groups, "start");
                                int parseInt3 = startGroup != null ? Integer.parseInt(startGroup.value) : 0;
                                text.MatchGroup durationGroup = regex.RegexUtils.namedGroup(groups, "duration");
                                int parseInt4 = (durationGroup != null ? Integer.parseInt(durationGroup.value) : 0) + parseInt3;
                                arrayList2.add(new LyricsWord(Integer.valueOf(parseInt3), Integer.valueOf(parseInt4), word));
                            }
                        }
                        // When no word pair matches, the whole body becomes one word with the
                        // line's times, so the text is kept.
                        if (arrayList2.isEmpty()) {
                            arrayList2.add(new LyricsWord(Integer.valueOf(parseInt), Integer.valueOf(parseInt2), str2));
                        }
                        arrayList.add(new LyricsLine(Integer.valueOf(parseInt), Integer.valueOf(parseInt2), arrayList2));
                    }
                } else {
                    // Untimed lines such as "[ar:Name]" become metadata. A duplicate key keeps the
                    // last value but its first position in the map.
                    text.MatchResult matchEntire = metaTagPattern.matchEntire(trim);
                    if (matchEntire != null) {
                        linkedHashMap.put(matchEntire.groupValues().get(1), matchEntire.groupValues().get(2));
                    }
                }
            }
            return new core.Pair(linkedHashMap, arrayList);
        }
        // LRC is tried only when both brackets occur, and only its first list of lines is used. An
        // absent or empty list falls through to plain text.
        if (text.TextUtils.contains(str, "[", false) && text.TextUtils.contains(str, "]", false) && (list = (List) collections.ListCopies.firstOrNull((List) LrcParser.parse(str).lines)) != null && !list.isEmpty()) {
            return new core.Pair(collections.EmptyMap.INSTANCE, list);
        }
        return new core.Pair(collections.EmptyMap.INSTANCE, LyricsUtils.parseText(str));
    }
}
