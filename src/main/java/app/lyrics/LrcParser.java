/*
 * Parses LRC text into metadata tags and one or more tracks of timed lines, then names those
 * tracks for callers. parseLrc reads each bracketed line. A timestamped line becomes a LyricsLine
 * whose words are timed from angle-bracket word stamps or from inline square-bracket stamps; any
 * other [key:value] line is stored as a tag. Lines sharing a timestamp are spread over separate
 * tracks in order of appearance. Each track is then sorted, has open line ends closed by the next
 * line's start, and loses wordless lines. toLyricMap takes the resulting track list and keys up to
 * three tracks as "roma", "orig" and "ts".
 */
package app.lyrics;

import util.FieldComparator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class LrcParser {

    /**
     * Matches a whole trimmed line of the form [key:value], where the key is word characters and
     * the value holds no closing bracket; it is only tried after timestampPattern has failed.
     */
    public static final Regex tagPattern;
    /**
     * Matches one [m:s.f] stamp at the very start of a line and captures the rest as the line text
     * in group 4, so a line with several leading stamps keeps the later ones inside that text.
     */
    public static final Regex timestampPattern;
    public static final Regex plainLinePattern;
    public static final Regex wordPattern;

    static {
        tagPattern = new Regex("^\\[(\\w+):([^\\]]*)\\]$");
        timestampPattern = new Regex("^\\[(\\d+):(\\d+)\\.(\\d+)\\](.*)$");
        // Matches a run of text up to the next [m:s.f] stamp, plus that stamp if present; since
        // every part is optional it can also match nothing, which yields an empty match at the end
        // of the text.
        plainLinePattern = new Regex("((?:(?!\\[\\d+:\\d+\\.\\d+\\]).)*)(?:\\[(\\d+):(\\d+)\\.(\\d+)\\])?");
        // Matches <m:s.f>, then text up to the next angle stamp, and a further <m:s.f> only when
        // that stamp ends the text; text before the first angle stamp falls in no match and is
        // dropped.
        wordPattern = new Regex("<(\\d+):(\\d+)\\.(\\d+)>((?:(?!<\\d+:\\d+\\.\\d+>).)*)(?:<(\\d+):(\\d+)\\.(\\d+)>$)?");
    }

    // 分、秒、毫秒三段数字换算为毫秒
    public static int toMillis(String minutes, String seconds, String millis) {
        // The fraction is scaled by its digit count: "5" and "50" are 500 ms, "500" is 500 ms, so
        // "01", "02", "50" gives 62500. Non-numeric or too-long digit runs throw
        // NumberFormatException.
        int fraction = Integer.parseInt(millis);
        for (int digits = millis.length(); digits < 3; digits++) fraction *= 10;
        return Integer.parseInt(minutes) * 60_000 + Integer.parseInt(seconds) * 1_000 + fraction;
    }

    /**
     * Returns the tags and the list of non-empty tracks; a stamp whose digits do not fit an int
     * makes toMillis throw NumberFormatException out of this method.
     */
    public static Pair<Map<String, String>, List<List<LyricsLine>>> parseLrc(String lrc) {
        // A repeated tag key overwrites the earlier value but keeps the key's first position in
        // iteration order.
        Map tags = new LinkedHashMap<>();
        ArrayList firstGroup = new ArrayList<>();
        // groups and timesPerTrack stay parallel: entry i of timesPerTrack holds the timestamps
        // already placed in track i, and both start with one empty track so the first line lands
        // in track 0.
        List groups = CollectionsKt.mutableListOf(new List[]{firstGroup});
        List timesPerTrack = CollectionsKt.mutableListOf(new Set[]{new LinkedHashSet<>()});
        for (String rawLine : (List<String>) StringsKt.split(lrc, new String[]{"\n"}, false, 0)) {
            String line = StringsKt.trim((CharSequence) rawLine).toString();
            if (line.length() == 0) continue;
            // Lines not starting with "[" are ignored entirely, including unsynced plain lyric
            // lines.
            if (!StringsKt.startsWith(line, "[", false)) continue;
            MatchResult match = timestampPattern.matchEntire(line);
            if (match != null) {
                int timeMs = toMillis((String) match.getGroupValues().get(1), (String) match.getGroupValues().get(2),
                        (String) match.getGroupValues().get(3));
                String text = (String) match.getGroupValues().get(4);
                ArrayList words = new ArrayList<>();
                Integer endTime = null;
                // A line is treated as word-timed as soon as its text contains both '<' and '>',
                // anywhere and in any order.
                if (StringsKt.contains(text, '<', false) && StringsKt.contains(text, '>', false)) {
                    // 逐词模式：上一个词的结束时间取当前词的开始时间
                    Iterator wordMatches = wordPattern.findAll(text, 0).iterator();
                    while (wordMatches.hasNext()) {
                        MatchResult wordMatch = (MatchResult) wordMatches.next();
                        int start = toMillis((String) wordMatch.getGroupValues().get(1), (String) wordMatch.getGroupValues().get(2),
                                (String) wordMatch.getGroupValues().get(3));
                        Integer end = (((CharSequence) wordMatch.getGroupValues().get(5)).length() > 0)
                                ? toMillis((String) wordMatch.getGroupValues().get(5), (String) wordMatch.getGroupValues().get(6),
                                        (String) wordMatch.getGroupValues().get(7))
                                : null;
                        // Only a stamp that closes the text is captured as end, so endTime becomes
                        // the line's final angle stamp.
                        if (end != null) endTime = end;
                        // Example "<00:01.00>Hel<00:01.50>lo<00:02.00>": the first match adds Hel
                        // at 1000 with no end; the second rewrites Hel to end at 1500, adds lo
                        // from 1500 to 2000 and sets endTime to 2000.
                        if (!words.isEmpty()) {
                            int lastIndex = CollectionsKt.getLastIndex(words);
                            LyricsWord oldWord = (LyricsWord) words.get(CollectionsKt.getLastIndex(words));
                            String oldText = oldWord.text;
                            Intrinsics.checkNotNullParameter(oldText, "text");
                            words.set(lastIndex, new LyricsWord(oldWord.start, start, oldText));
                        }
                        String wordText = (String) wordMatch.getGroupValues().get(4);
                        // A stamp with no text after it adds no word, but it has already closed
                        // the previous word above.
                        if (wordText.length() > 0) {
                            words.add(new LyricsWord(Integer.valueOf(start), end, wordText));
                        }
                    }
                } else {
                    // 逐行模式：词的开始时间取上一个词的结束时间，否则取行时间戳
                    List lineMatches = SequencesKt.toList(plainLinePattern.findAll(text, 0));
                    Iterator matchIterator = lineMatches.iterator();
                    while (matchIterator.hasNext()) {
                        MatchResult segmentMatch = (MatchResult) matchIterator.next();
                        String wordText = (String) segmentMatch.getGroupValues().get(1);
                        Integer previousEnd;
                        int start;
                        // Example with timeMs 1000 and text "Hello[00:03.00]World": Hello runs
                        // 1000 to 3000, World starts at 3000 with no end, and endTime stays null
                        // because the 3000 stamp does not close the text.
                        if (!words.isEmpty() && (previousEnd = ((LyricsWord) CollectionsKt.last((List) words)).end) != null) {
                            start = previousEnd;
                        } else {
                            start = timeMs;
                        }
                        Integer end = (((CharSequence) segmentMatch.getGroupValues().get(2)).length() > 0)
                                ? toMillis((String) segmentMatch.getGroupValues().get(2), (String) segmentMatch.getGroupValues().get(3),
                                        (String) segmentMatch.getGroupValues().get(4))
                                : null;
                        // Only the inline timestamp of the segment that closes the text sets the line's end.
                        if (segmentMatch.getRange().getLast() == text.length() - 1 && end != null) endTime = end;
                        if (wordText.length() > 0) {
                            words.add(new LyricsWord(Integer.valueOf(start), end, wordText));
                        }
                    }
                }
                // A line with empty text still becomes a LyricsLine with no words; it survives
                // sorting so it can close the line before it, and is only dropped later.
                LyricsLine lyricLine = new LyricsLine(timeMs, endTime, words);
                // 放入第一个尚未出现该时间戳的轨道，都出现过则新建轨道
                int groupIndex = 0;
                int groupCount = groups.size();
                while (true) {
                    if (groupIndex >= groupCount) {
                        groups.add(CollectionsKt.mutableListOf(new LyricsLine[]{lyricLine}));
                        // The new track starts with this line, and its time set starts with this
                        // line's time.
                        Set trackTimes = new LinkedHashSet<>(MapsKt.mapCapacity(1));
                        trackTimes.add(timeMs);
                        timesPerTrack.add(trackTimes);
                        break;
                    }
                    if (((Set) timesPerTrack.get(groupIndex)).contains(timeMs)) {
                        groupIndex++;
                    } else {
                        ((List) groups.get(groupIndex)).add(lyricLine);
                        ((Set) timesPerTrack.get(groupIndex)).add(timeMs);
                        break;
                    }
                }
            } else {
                // Bracketed lines that match neither pattern are discarded.
                MatchResult tagMatch = tagPattern.matchEntire(line);
                if (tagMatch != null) {
                    tags.put(tagMatch.getGroupValues().get(1), tagMatch.getGroupValues().get(2));
                }
            }
        }
        ArrayList processedGroups = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(groups, 10));
        Iterator groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            List group = (List) groupIterator.next();
            ArrayList timedLines = new ArrayList<>();
            for (Object element : group) {
                if (((LyricsLine) element).start != null) {
                    timedLines.add(element);
                }
            }
            // Sorting happens before ends are filled, so an open end is closed by the next line in
            // this sorted order rather than in file order.
            List sortedLines = CollectionsKt.sortedWith(timedLines, new FieldComparator(3));
            // 缺少结束时间的行以下一行的开始时间作为结束时间
            ArrayList acc = new ArrayList<>();
            for (LyricsLine current : (List<LyricsLine>) sortedLines) {
                // A line that already has an end is kept as is; otherwise it is replaced by a copy
                // ending at the next line's start, so lines at 1000 and 4000 without ends give the
                // first an end of 4000. The last line of a track keeps a null end, and words
                // inside a rebuilt line keep their own ends.
                if (acc.isEmpty() || ((LyricsLine) CollectionsKt.last((List) acc)).end != null) {
                    acc.add(current);
                } else {
                    int lastIndex = CollectionsKt.getLastIndex(acc);
                    LyricsLine previous = (LyricsLine) CollectionsKt.last((List) acc);
                    Integer previousStart = previous.start;
                    List previousWords = previous.words;
                    acc.set(lastIndex, new LyricsLine(previousStart, current.start, previousWords));
                    acc.add(current);
                }
            }
            // Wordless lines are removed only here, after they have served as the end of the line
            // before them.
            ArrayList nonEmptyLines = new ArrayList<>();
            for (Object element : acc) {
                if (!((LyricsLine) element).words.isEmpty()) {
                    nonEmptyLines.add(element);
                }
            }
            processedGroups.add(nonEmptyLines);
        }
        // A track made only of wordless lines is removed, so it does not count toward the track
        // total that toLyricMap uses.
        ArrayList nonEmptyGroups = new ArrayList<>();
        Iterator processedIterator = processedGroups.iterator();
        while (processedIterator.hasNext()) {
            List element = (List) processedIterator.next();
            if (!element.isEmpty()) {
                nonEmptyGroups.add(element);
            }
        }
        return new Pair(tags, nonEmptyGroups);
    }

    // 两轨都为逐词格式时视为罗马音 + 原文，否则为原文 + 翻译
    public static Map toLyricMap(List groups) {
        Intrinsics.checkNotNullParameter(groups, "groups");
        // No tracks gives an empty map, and a single track is always keyed "orig".
        if (groups.isEmpty()) {
            return MapsKt.emptyMap();
        }
        if (groups.size() == 1) {
            Object single = groups.get(0);
            return MapsKt.mapOf(new Pair("orig", single));
        }
        if (groups.size() == 2) {
            if (LyricsUtils.detectFormat((List) groups.get(0)) == LyricsFormat.VERBATIM
                    && LyricsUtils.detectFormat((List) groups.get(1)) == LyricsFormat.VERBATIM) {
                return MapsKt.mapOf(new Pair("roma", groups.get(0)), new Pair("orig", groups.get(1)));
            }
            return MapsKt.mapOf(new Pair("orig", groups.get(0)), new Pair("ts", groups.get(1)));
        }
        // With three or more tracks the first three become roma, orig and ts in that order, and
        // any further tracks are left out.
        return MapsKt.mapOf(new Pair("roma", groups.get(0)), new Pair("orig", groups.get(1)), new Pair("ts", groups.get(2)));
    }
}
