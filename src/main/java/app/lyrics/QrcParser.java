package app.lyrics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchGroup;
import kotlin.text.MatchNamedGroupCollection;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Parses lyrics from a lyric document with per-word timings, falling back to LRC or plain text.
 */
public abstract class QrcParser {
    public static final Regex lyricContentPattern;
    public static final Regex lineTimePattern;
    public static final Regex metaTagPattern;
    public static final Regex wordOffsetPattern;
    public static final Regex wordTimePattern;

    static {
        // Flag 32 is Pattern.DOTALL, so the lazy content group can span the newlines between timed
        // lines. Only the first such tag in the document is read.
        Pattern pattern = Pattern.compile("<Lyric_1 LyricType=\"1\" LyricContent=\"(?<content>.*?)\"/>", 32);
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        lyricContentPattern = new Regex(pattern);
        metaTagPattern = new Regex("^\\[(\\w+):([^\\]]*)\\]$");
        lineTimePattern = new Regex("^\\[(\\d+),(\\d+)\\](.*)$");
        // Each match is one word: an optional line-time prefix, then text up to the next
        // "(start,duration)" pair, then that pair. Text after the last pair on a line is not
        // captured.
        wordTimePattern = new Regex("(?:\\[\\d+,\\d+\\])?(?<content>(?:(?!\\(\\d+,\\d+\\)).)*)\\((?<start>\\d+),(?<duration>\\d+)\\)");
        wordOffsetPattern = new Regex("^\\(\\d+,\\d+\\)$");
    }

    /**
     * Returns metadata tags and timed lines. It tries the embedded lyric tag first, then LRC when
     * the text has brackets, then plain text. The map is always empty for the last two paths.
     */
    public static Pair<Map<String, String>, List<LyricsLine>> parseLyrics(String str) {
        List list;
        if (lyricContentPattern.toPattern().matcher(str).find()) {
            MatchResult matchAt = lyricContentPattern.find(str, 0);
            if (matchAt == null) {
                return new Pair(MapsKt.emptyMap(), CollectionsKt.emptyList());
            }
            MatchGroup contentGroup = ((MatchNamedGroupCollection) matchAt.getGroups()).get("content");
            // A tag that is present but empty gives empty results; it does not fall back to LRC or
            // plain text.
            if (contentGroup == null || contentGroup.getValue().length() == 0) {
                return new Pair(MapsKt.emptyMap(), CollectionsKt.emptyList());
            }
            // LyricContent is an XML attribute value, so its entities are unescaped first (&amp; last,
            // so "&amp;apos;" stays "&apos;").
            String content = contentGroup.getValue().replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
            Map linkedHashMap = new LinkedHashMap();
            ArrayList arrayList = new ArrayList();
            for (String line : (List<String>) StringsKt.split(content, new String[]{"\n"}, false, 0)) {
                String trim = StringsKt.trim((CharSequence) line).toString();
                MatchResult matchAt2 = lineTimePattern.matchEntire(trim);
                if (matchAt2 != null) {
                    int parseInt = Integer.parseInt((String) matchAt2.getGroupValues().get(1));
                    // End is start plus duration, e.g. [1000,2500] gives 1000 to 3500. A number
                    // beyond int range throws NumberFormatException.
                    int parseInt2 = Integer.parseInt((String) matchAt2.getGroupValues().get(2)) + parseInt;
                    String str2 = (String) matchAt2.getGroupValues().get(3);
                    // A body made only of one "(start,duration)" pair has timing but no text, so
                    // it becomes a line with no words.
                    if (StringsKt.startsWith(str2, "(", false) && StringsKt.endsWith(str2, ")", false) && wordOffsetPattern.matches(str2)) {
                        arrayList.add(new LyricsLine(Integer.valueOf(parseInt), Integer.valueOf(parseInt2), CollectionsKt.emptyList()));
                    } else {
                        ArrayList arrayList2 = new ArrayList();
                        Iterator it2 = wordTimePattern.findAll(str2, 0).iterator();
                        while (it2.hasNext()) {
                            MatchNamedGroupCollection groups = (MatchNamedGroupCollection) ((MatchResult) it2.next()).getGroups();
                            MatchGroup wordGroup = groups.get("content");
                            String word;
                            if (wordGroup != null) {
                                word = wordGroup.getValue();
                            } else {
                                word = "";
                            }
                            // Words that are only a carriage return are skipped.
                            if (!word.equals("\r")) {
                                MatchGroup startGroup = groups.get("start");
                                int parseInt3 = startGroup != null ? Integer.parseInt(startGroup.getValue()) : 0;
                                MatchGroup durationGroup = groups.get("duration");
                                int parseInt4 = (durationGroup != null ? Integer.parseInt(durationGroup.getValue()) : 0) + parseInt3;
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
                    MatchResult matchEntire = metaTagPattern.matchEntire(trim);
                    if (matchEntire != null) {
                        linkedHashMap.put(matchEntire.getGroupValues().get(1), matchEntire.getGroupValues().get(2));
                    }
                }
            }
            return new Pair(linkedHashMap, arrayList);
        }
        // LRC is tried only when both brackets occur, and only its first list of lines is used. An
        // absent or empty list falls through to plain text.
        if (StringsKt.contains(str, "[", false) && StringsKt.contains(str, "]", false) && (list = (List) CollectionsKt.firstOrNull((List) LrcParser.parseLrc(str).getSecond())) != null && !list.isEmpty()) {
            return new Pair(MapsKt.emptyMap(), list);
        }
        return new Pair(MapsKt.emptyMap(), LyricsUtils.parseText(str));
    }
}
