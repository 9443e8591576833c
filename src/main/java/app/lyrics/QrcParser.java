/*
 * Extracts metadata tags and timed lines from lyric text. It tries an embedded Lyric_1
 * LyricContent attribute first, then LRC, then plain text. The five regexes are compiled once in
 * the static block and shared. On the embedded path, lineTimePattern and metaTagPattern sort each
 * line into timed lyric or tag, and wordOffsetPattern and wordTimePattern split a timed body into
 * words with absolute start and end. The LRC path hands off to LrcParser and the plain path to
 * LyricsUtils.parseText, whose lines carry no times.
 */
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
        // DOTALL lets the lazy content group span the newlines between timed lines. Only the first
        // such tag in the document is read.
        Pattern pattern = Pattern.compile("<Lyric_1 LyricType=\"1\" LyricContent=\"(?<content>.*?)\"/>", Pattern.DOTALL);
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        lyricContentPattern = new Regex(pattern);
        // These two match the same forms as KrcPatterns.tagPattern and linePattern.
        metaTagPattern = new Regex("^\\[(\\w+):([^\\]]*)\\]$");
        lineTimePattern = new Regex("^\\[(\\d+),(\\d+)\\](.*)$");
        // Each match is one word: an optional line-time prefix, then text up to the next
        // "(start,duration)" pair, then that pair. Text after the last pair on a line is not
        // captured.
        wordTimePattern = new Regex("(?:\\[\\d+,\\d+\\])?(?<content>(?:(?!\\(\\d+,\\d+\\)).)*)\\((?<start>\\d+),(?<duration>\\d+)\\)");
        // Accepts a body that is exactly one pair, such as (0,500).
        wordOffsetPattern = new Regex("^\\(\\d+,\\d+\\)$");
    }

    /**
     * Returns metadata tags and timed lines. It tries the embedded lyric tag first, then LRC when
     * the text has brackets, then plain text. The map is always empty for the last two paths.
     */
    public static Pair<Map<String, String>, List<LyricsLine>> parseLyrics(String text) {
        // Declared here because the LRC check below assigns it inside its condition.
        List firstTrack;
        // Presence is tested with the Java matcher. find then takes the same first match again as
        // a Kotlin MatchResult so the named group can be read.
        if (lyricContentPattern.toPattern().matcher(text).find()) {
            MatchResult contentMatch = lyricContentPattern.find(text, 0);
            if (contentMatch == null) {
                return new Pair(MapsKt.emptyMap(), CollectionsKt.emptyList());
            }
            MatchGroup contentGroup = ((MatchNamedGroupCollection) contentMatch.getGroups()).get("content");
            // A tag that is present but empty gives empty results; it does not fall back to LRC or
            // plain text.
            if (contentGroup == null || contentGroup.getValue().length() == 0) {
                return new Pair(MapsKt.emptyMap(), CollectionsKt.emptyList());
            }
            // LyricContent is an XML attribute value, so its entities are unescaped first (&amp; last,
            // so "&amp;apos;" stays "&apos;").
            String content = contentGroup.getValue().replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
            Map tags = new LinkedHashMap();
            ArrayList lines = new ArrayList();
            // Only \n splits lines; trim removes a trailing \r, so CRLF content still matches the
            // anchored patterns.
            for (String line : (List<String>) StringsKt.split(content, new String[]{"\n"}, false, 0)) {
                String trimmed = StringsKt.trim((CharSequence) line).toString();
                // The whole trimmed line must match, so any text before the opening bracket makes
                // the line a tag candidate instead.
                MatchResult lineMatch = lineTimePattern.matchEntire(trimmed);
                if (lineMatch != null) {
                    int start = Integer.parseInt((String) lineMatch.getGroupValues().get(1));
                    // End is start plus duration, e.g. [1000,2500] gives 1000 to 3500. A number
                    // beyond int range throws NumberFormatException.
                    int end = Integer.parseInt((String) lineMatch.getGroupValues().get(2)) + start;
                    String body = (String) lineMatch.getGroupValues().get(3);
                    // A body made only of one "(start,duration)" pair has timing but no text, so
                    // it becomes a line with no words.
                    if (StringsKt.startsWith(body, "(", false) && StringsKt.endsWith(body, ")", false) && wordOffsetPattern.matches(body)) {
                        lines.add(new LyricsLine(Integer.valueOf(start), Integer.valueOf(end), CollectionsKt.emptyList()));
                    } else {
                        ArrayList words = new ArrayList();
                        // Example: Hel(1000,300)lo(1300,200) gives Hel from 1000 to 1300 and lo
                        // from 1300 to 1500. Word times are used as written, not added to the line
                        // start.
                        Iterator wordMatches = wordTimePattern.findAll(body, 0).iterator();
                        while (wordMatches.hasNext()) {
                            MatchNamedGroupCollection groups = (MatchNamedGroupCollection) ((MatchResult) wordMatches.next()).getGroups();
                            MatchGroup wordGroup = groups.get("content");
                            String word;
                            if (wordGroup != null) {
                                // Content may be empty, e.g. a pair directly after another pair
                                // yields an empty word, which is still added.
                                word = wordGroup.getValue();
                            } else {
                                word = "";
                            }
                            // Words that are only a carriage return are skipped.
                            if (!word.equals("\r")) {
                                MatchGroup startGroup = groups.get("start");
                                // Word times are parsed as int, so a value beyond int range throws
                                // NumberFormatException just like the line times.
                                int wordStart = startGroup != null ? Integer.parseInt(startGroup.getValue()) : 0;
                                MatchGroup durationGroup = groups.get("duration");
                                int wordEnd = (durationGroup != null ? Integer.parseInt(durationGroup.getValue()) : 0) + wordStart;
                                words.add(new LyricsWord(Integer.valueOf(wordStart), Integer.valueOf(wordEnd), word));
                            }
                        }
                        // When no word pair matches, the whole body becomes one word with the
                        // line's times, so the text is kept.
                        if (words.isEmpty()) {
                            words.add(new LyricsWord(Integer.valueOf(start), Integer.valueOf(end), body));
                        }
                        lines.add(new LyricsLine(Integer.valueOf(start), Integer.valueOf(end), words));
                    }
                } else {
                    // Untimed lines such as "[ar:Name]" become metadata. A duplicate key keeps the
                    // last value but its first position in the map.
                    MatchResult tagMatch = metaTagPattern.matchEntire(trimmed);
                    if (tagMatch != null) {
                        tags.put(tagMatch.getGroupValues().get(1), tagMatch.getGroupValues().get(2));
                    }
                }
            }
            // Tags come only from untimed lines inside the embedded content; lines matching
            // neither pattern are dropped.
            return new Pair(tags, lines);
        }
        // LRC is tried only when both brackets occur, and only its first list of lines is used. An
        // absent or empty list falls through to plain text.
        if (StringsKt.contains(text, "[", false) && StringsKt.contains(text, "]", false) && (firstTrack = (List) CollectionsKt.firstOrNull((List) LrcParser.parseLrc(text).getSecond())) != null && !firstTrack.isEmpty()) {
            return new Pair(MapsKt.emptyMap(), firstTrack);
        }
        // Example: Hello [world has no closing bracket, so it skips LrcParser and becomes one
        // plain line.
        return new Pair(MapsKt.emptyMap(), LyricsUtils.parseText(text));
    }
}
