package app.lyrics;

import util.FieldComparator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Splits LRC text into tag pairs and timestamp tracks. Lines sharing a timestamp go to separate
 * tracks.
 */
public abstract class LrcParser {

    public static final u6.i_2 tagPattern;
    public static final u6.i_2 timestampPattern;
    public static final u6.i_2 plainLinePattern;
    public static final u6.i_2 wordPattern;

    static {
        tagPattern = new u6.i_2("^\\[(\\w+):([^\\]]*)\\]$");
        timestampPattern = new u6.i_2("^\\[(\\d+):(\\d+)\\.(\\d+)\\](.*)$");
        // Splits line text into segments. An inline [mm:ss.xx] closing a segment becomes that
        // segment's end time.
        plainLinePattern = new u6.i_2("((?:(?!\\[\\d+:\\d+\\.\\d+\\]).)*)(?:\\[(\\d+):(\\d+)\\.(\\d+)\\])?");
        // Each word opens with <mm:ss.xx>. A timestamp at the very end of the text becomes that
        // word's end time.
        wordPattern = new u6.i_2("<(\\d+):(\\d+)\\.(\\d+)>((?:(?!<\\d+:\\d+\\.\\d+>).)*)(?:<(\\d+):(\\d+)\\.(\\d+)>$)?");
    }

    // 分、秒、毫秒三段数字换算为毫秒
    public static int toMillis(String minutes, String seconds, String millis) {
        // The fraction digits are added as raw milliseconds. "01", "02", "50" gives 60000 + 2000 +
        // 50 = 62050, not 62500. Non-numeric or too-long digit runs throw NumberFormatException.
        return Integer.parseInt(minutes) * 60_000 + Integer.parseInt(seconds) * 1_000 + Integer.parseInt(millis);
    }

    public static a6.g parseLrc(String lrc) {
        Map tags = new LinkedHashMap<>();
        ArrayList firstGroup = new ArrayList<>();
        ArrayList groups = b6.j_2.Y(new List[]{firstGroup});
        // Kept parallel to groups, index by index. Both start with one empty track.
        ArrayList hasTimestamp = b6.j_2.Y(new Set[]{new LinkedHashSet<>()});
        for (String rawLine : (List<String>) u6.j_2.q0(lrc, new String[]{"\n"})) {
            String line = u6.j_2.z0(rawLine).toString();
            if (line.length() == 0) continue;
            if (!u6.r_2.Z(line, "[", false)) continue;
            u6.f_2 match = timestampPattern.b(line);
            if (match != null) {
                int timeMs = toMillis((String) ((u6.d_2) match.a()).get(1), (String) ((u6.d_2) match.a()).get(2),
                        (String) ((u6.d_2) match.a()).get(3));
                String text = (String) ((u6.d_2) match.a()).get(4);
                ArrayList words = new ArrayList<>();
                Integer endTime = null;
                if (u6.j_2.b0(text, '<') && u6.j_2.b0(text, '>')) {
                    // 逐词模式：上一个词的结束时间取当前词的开始时间
                    t6.c_2 wordMatches = new t6.c_2(u6.i_2.a(wordPattern, text));
                    while (wordMatches.hasNext()) {
                        u6.f_2 match2 = (u6.f_2) wordMatches.next();
                        int start = toMillis((String) ((u6.d_2) match2.a()).get(1), (String) ((u6.d_2) match2.a()).get(2),
                                (String) ((u6.d_2) match2.a()).get(3));
                        Integer end = (((CharSequence) ((u6.d_2) match2.a()).get(5)).length() > 0)
                                ? toMillis((String) ((u6.d_2) match2.a()).get(5), (String) ((u6.d_2) match2.a()).get(6),
                                        (String) ((u6.d_2) match2.a()).get(7))
                                : null;
                        if (end != null) endTime = end;
                        Integer boxedStart = start;
                        if (!words.isEmpty()) {
                            int lastIndex = b6.j_2.W(words);
                            LyricsWord oldWord = (LyricsWord) words.get(b6.j_2.W(words));
                            String oldText = oldWord.text;
                            m6.h.f(oldText, "text");
                            // Each new word closes the previous one: the earlier word's end
                            // becomes this word's start. For example,
                            // "<00:01.00>Hi<00:01.50>there" gives "Hi" a range of 1000 to 1500.
                            words.set(lastIndex, new LyricsWord(oldWord.start, boxedStart, oldText));
                        }
                        String wordText = (String) ((u6.d_2) match2.a()).get(4);
                        // A timestamp followed by empty text only ends the previous word. No word
                        // is added for it.
                        if (wordText.length() > 0) {
                            words.add(new LyricsWord(Integer.valueOf(start), end, wordText));
                        }
                    }
                } else {
                    // 逐行模式：词的开始时间取上一个词的结束时间，否则取行时间戳
                    List lineMatches = t6.f_2.s(u6.i_2.a(plainLinePattern, text));
                    Iterator matchIterator = lineMatches.iterator();
                    for (int index = 0; matchIterator.hasNext(); index++) {
                        u6.f_2 match3 = (u6.f_2) matchIterator.next();
                        String wordText = (String) ((u6.d_2) match3.a()).get(1);
                        Integer previousEnd;
                        int start;
                        // Each segment starts where the previous word ended, if that end is known.
                        if (!words.isEmpty() && (previousEnd = ((LyricsWord) b6.i_2.l0(words)).end) != null) {
                            start = previousEnd;
                        } else {
                            start = timeMs;
                        }
                        Integer end = (((CharSequence) ((u6.d_2) match3.a()).get(2)).length() > 0)
                                ? toMillis((String) ((u6.d_2) match3.a()).get(2), (String) ((u6.d_2) match3.a()).get(3),
                                        (String) ((u6.d_2) match3.a()).get(4))
                                : null;
                        // Only the last segment's inline timestamp sets the line's end.
                        if (index == b6.j_2.W(lineMatches) && end != null) endTime = end;
                        if (wordText.length() > 0) {
                            words.add(new LyricsWord(Integer.valueOf(start), end, wordText));
                        }
                    }
                }
                LyricsLine lyricLine = new LyricsLine(timeMs, endTime, words);
                // 放入第一个尚未出现该时间戳的轨道，都出现过则新建轨道
                int groupIndex = 0;
                int groupCount = groups.size();
                while (true) {
                    if (groupIndex >= groupCount) {
                        groups.add(b6.j_2.Y(new LyricsLine[]{lyricLine}));
                        Set trackTimes = new LinkedHashSet<>(b6.u_2.b0(1));
                        trackTimes.add(timeMs);
                        hasTimestamp.add(trackTimes);
                        break;
                    }
                    // A repeated timestamp moves on to the next track. Three lines at 12000 land
                    // in tracks 0, 1 and 2.
                    if (((Set) hasTimestamp.get(groupIndex)).contains(timeMs)) {
                        groupIndex++;
                    } else {
                        ((List) groups.get(groupIndex)).add(lyricLine);
                        ((Set) hasTimestamp.get(groupIndex)).add(timeMs);
                        break;
                    }
                }
            } else {
                u6.f_2 match4 = tagPattern.b(line);
                if (match4 != null) {
                    tags.put(((u6.d_2) match4.a()).get(1), ((u6.d_2) match4.a()).get(2));
                }
            }
        }
        ArrayList processedGroups = new ArrayList<>(b6.k_2.b0(groups));
        Iterator groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            List group = (List) groupIterator.next();
            ArrayList timedLines = new ArrayList<>();
            for (Object element : group) {
                if (((LyricsLine) element).start != null) {
                    timedLines.add(element);
                }
            }
            List sortedLines = b6.i_2.o0(timedLines, new FieldComparator(3));
            // 缺少结束时间的行以下一行的开始时间作为结束时间
            ArrayList acc = new ArrayList<>();
            for (LyricsLine current : (List<LyricsLine>) sortedLines) {
                if (acc.isEmpty() || ((LyricsLine) b6.i_2.l0(acc)).end != null) {
                    acc.add(current);
                } else {
                    int lastIndex = b6.j_2.W(acc);
                    LyricsLine previous = (LyricsLine) b6.i_2.l0(acc);
                    Integer previousStart = previous.start;
                    List previousWords = previous.words;
                    // The last line of a track keeps a null end if it had none.
                    acc.set(lastIndex, new LyricsLine(previousStart, current.start, previousWords));
                    acc.add(current);
                }
            }
            ArrayList nonEmptyLines = new ArrayList<>();
            for (Object element : acc) {
                // Wordless lines are dropped only after end filling. A bare "[00:10.00]" therefore
                // still ends the line before it at 10000.
                if (!((LyricsLine) element).words.isEmpty()) {
                    nonEmptyLines.add(element);
                }
            }
            processedGroups.add(nonEmptyLines);
        }
        ArrayList nonEmptyGroups = new ArrayList<>();
        Iterator processedIterator = processedGroups.iterator();
        while (processedIterator.hasNext()) {
            List element = (List) processedIterator.next();
            // Empty tracks are removed because toLyricMap assigns roles by track count.
            if (!element.isEmpty()) {
                nonEmptyGroups.add(element);
            }
        }
        // First element is the tags map, second is the list of tracks.
        return new a6.g(tags, nonEmptyGroups);
    }

    // 两轨都为逐词格式时视为罗马音 + 原文，否则为原文 + 翻译
    public static Map toLyricMap(List groups) {
        m6.h.f(groups, "groups");
        if (groups.isEmpty()) {
            // No tracks gives this value.
            return b6.s_2.f;
        }
        if (groups.size() == 1) {
            Object single = groups.get(0);
            return b6.u_2.c0(new a6.g("orig", single));
        }
        if (groups.size() == 2) {
            if (LyricsUtils.detectFormat((List) groups.get(0)) == LyricsFormat.VERBATIM
                    && LyricsUtils.detectFormat((List) groups.get(1)) == LyricsFormat.VERBATIM) {
                return b6.u_2.d0(new a6.g("roma", groups.get(0)), new a6.g("orig", groups.get(1)));
            }
            return b6.u_2.d0(new a6.g("orig", groups.get(0)), new a6.g("ts", groups.get(1)));
        }
        // With three or more tracks, the first three are read as roma, orig and ts, and the rest
        // are ignored. This order differs from the two-track case.
        return b6.u_2.d0(new a6.g("roma", groups.get(0)), new a6.g("orig", groups.get(1)), new a6.g("ts", groups.get(2)));
    }
}
