/*
 * Fetches lyrics through LyricSource against the stub's Netease, QQ and Kugou hosts and checks the
 * merged result, then runs each format parser on small inline inputs. fetch starts the stub and
 * runs the suspending fetchLyrics inside a blocking coroutine. Tests take sources out by adding
 * their host to LyricHosts.down, which tearDown clears along with the process. The word-timed
 * sources must agree on word times. When all of them are out, the line-level lyric comes back with
 * one word per line.
 */
package com.evvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.lyrics.KrcParser;
import app.lyrics.LrcParser;
import app.lyrics.LyricSource;
import app.lyrics.LyricsLine;
import app.lyrics.QrcParser;
import app.lyrics.LyricsWord;
import app.lyrics.MetadataEnrichmentKt;
import app.lyrics.ParsedLyrics;
import app.lyrics.WordLyricsParser;
import app.lyrics2.LyricLine;
import app.lyrics2.LyricWord;
import com.evvolia.app.util.LyricParser;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stub.LyricHosts;

/** The lyric pipeline against the stub's lyric hosts, and the parsers of each lyric format. */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
    /**
     * Host names as the stub knows them. Adding one to LyricHosts.down takes that source out.
     */
    private static final String NETEASE = "interface.music.163.com", QQ = "u.y.qq.com", KUGOU = "mobilecdn.kugou.com";

    @After
    public void tearDown() throws Exception {
        // down is a static list, so it is cleared here, or later tests would find sources still
        // missing.
        LyricHosts.down.clear();
        TestApp.resetProcess();
    }

    private static List<LyricLine> fetch(String title, String artist, String album, long durationMs) throws Exception {
        TestApp.stub();
        // runBlocking turns the suspending call into a plain one; c is the continuation that the
        // Kotlin function takes as its last argument.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
            (scope, c) -> LyricSource.INSTANCE.fetchLyrics(title, artist, album, durationMs, c));
    }

    /** "[00:04.00]Open the window wide" runs to 9 s: four words of 1250 ms. */
    private static void assertWordTimed(List<LyricLine> lines) {
        LyricLine line = lines.get(1);
        // Times are in milliseconds, so [00:04.00] is 4000.
        assertEquals(4000, line.time);
        assertEquals("Open the window wide", line.text);
        List<String> words = new ArrayList<>();
        for (LyricWord w : line.words) words.add(w.text + "@" + w.startMs + "-" + w.endMs);
        // The 5000 ms from 4000 to 9000 is shared by four words of 1250 each, giving 4000-5250,
        // 5250-6500, 6500-7750 and 7750-9000. Each space stays on the word before it.
        assertEquals(List.of("Open @4000-5250", "the @5250-6500", "window @6500-7750", "wide@7750-9000"), words);
    }

    @Test
    public void catalogueSongComesBackWordTimedWithItsTranslation() throws Exception {
        List<LyricLine> lines = fetch("Morning Light", "Evan Stone", "First Hours", 200_000);
        assertWordTimed(lines);
        assertEquals("把窗户开大", lines.get(1).translation);
    }

    /** Netease's YRC, else QQ's QRC (XML attribute), else Kugou's KRC (offsets from the line start). */
    @Test
    public void eachWordTimedSourceGivesTheSameWordTimes() throws Exception {
        // With Netease out, QQ answers; with QQ also out, Kugou answers. Each must give the same
        // word times.
        LyricHosts.down.add(NETEASE);
        assertWordTimed(fetch("Morning Light", "Evan Stone", "First Hours", 200_000));
        LyricHosts.down.add(QQ);
        List<LyricLine> kugou = fetch("Morning Light", "Evan Stone", "First Hours", 200_000);
        assertWordTimed(kugou);
        assertEquals("把窗户开大", kugou.get(1).translation);
    }

    @Test
    public void withoutWordTimedSourcesTheLineLevelLyricComesBack() throws Exception {
        LyricHosts.down.addAll(List.of(NETEASE, QQ, KUGOU));
        // With all three word-timed hosts out, the answer can only come from a line-level source.
        List<LyricLine> lines = fetch("星河漫步", "林夏", "夜行列车", 184_000);
        assertEquals(5, lines.size());
        assertEquals(10_500, lines.get(2).time);
        assertEquals("我们沿着星光走", lines.get(2).text);
        // A line-level line carries a single word spanning the whole line.
        assertEquals(1, lines.get(2).words.size());
    }

    /** Candidates more than 4 s off the song's length are refused; Lrclib matches by title alone. */
    @Test
    public void candidatesOutsideTheDurationToleranceAreRefused() throws Exception {
        // 205 s is 5 s off the 200 s catalogue length, which is outside the 4 s tolerance. The
        // word-timed candidates are refused, leaving line-level text with no translation.
        List<LyricLine> lines = fetch("Morning Light", "Evan Stone", "First Hours", 205_000);
        assertEquals(1, lines.get(1).words.size());
        assertNull(lines.get(1).translation);
    }

    @Test
    public void unknownSongGivesNull() throws Exception {
        // No source knows the song, so the result is null, not an empty list.
        assertNull(fetch("不存在的歌", "无名", "", 200_000));
    }

    @Test
    public void enrichMetadataAddsTheTranslationToLinesThatLackIt() throws Exception {
        TestApp.stub();
        // The stub's own catalogue lyric for the song, parsed as plain lines with no translations.
        List<LyricLine> plain = LyricParser.INSTANCE.parseLyric(TestApp.stub().song("1002").get("lyric").getAsString()).lines;
        List<LyricLine> lines = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
            (scope, c) -> MetadataEnrichmentKt.enrichMetadata(plain, "Morning Light", "Evan Stone", 200_000, c));
        assertNull(lines.get(0).translation);
        // Only a line with a match gets a translation, and its text is left as it was.
        assertEquals("让清晨进来", lines.get(2).translation);
        assertEquals(plain.get(2).text, lines.get(2).text);
    }

    // --- parsers ----------------------------------------------------------------------------------------------

    @Test
    public void lrcFractionsScaleByTheirDigits() {
        for (String fraction : new String[] {"5", "50", "500"}) {
            // The fraction is scaled by its digit count: .5, .50 and .500 are all 500 ms. Each
            // gives 62 s plus 500 ms, which is 62500.
            LyricsLine line = LrcParser.parseLrc("[01:02." + fraction + "]词").getSecond().get(0).get(0);
            assertEquals(fraction, Integer.valueOf(62_500), line.start);
        }
    }

    /** An inline timestamp closing a line's text is that line's end, not the next line's start. */
    @Test
    public void lrcClosingInlineTimestampEndsTheLine() {
        LyricsLine line = LrcParser.parseLrc("[00:01.00]Hello[00:03.00]\n[00:10.00]Next").getSecond().get(0).get(0);
        // The trailing [00:03.00] sets the end to 3000, not to 10000, the next line's start.
        assertEquals(Integer.valueOf(3_000), line.end);
    }

    @Test
    public void qrcWordsAreTimedAndUnescaped() {
        // The lyric sits inside an XML attribute, so &amp; and &apos; must be unescaped in both
        // the tag and the words.
        String xml = "<?xml version=\"1.0\"?><QrcInfos><LyricInfo LyricCount=\"1\"><Lyric_1 LyricType=\"1\" LyricContent=\""
            + "[ti:Tom &amp; Jerry]\n[1000,2000]Don&apos;t (1000,800)go(1800,1200)\"/></LyricInfo></QrcInfos>";
        kotlin.Pair<java.util.Map<String, String>, List<LyricsLine>> parsed = QrcParser.parseLyrics(xml);
        assertEquals("Tom & Jerry", parsed.getFirst().get("ti"));
        // QRC words are (start, duration) pairs: 1000 plus 800 ends at 1800, and 1800 plus 1200
        // ends at 3000.
        assertEquals(List.of(new LyricsWord(1000, 1800, "Don't "), new LyricsWord(1800, 3000, "go")),
            parsed.getSecond().get(0).words);
    }

    @Test
    public void yrcAndKrcWordsAreTimed() {
        LyricsLine yrc = (LyricsLine) WordLyricsParser.parseLines("[1000,2000](1000,500,0)Hel(1500,1500,0)lo").get(0);
        // In YRC each word is (start, duration, flag) in absolute milliseconds: 1000 plus 500 is
        // 1500, and 1500 plus 1500 is 3000.
        assertEquals(List.of(new LyricsWord(1000, 1500, "Hel"), new LyricsWord(1500, 3000, "lo")), yrc.words);
        // The language tag carries base64 JSON whose type 1 content becomes the ts track of the
        // KRC result.
        String language = Base64.getEncoder().encodeToString(
            "{\"content\":[{\"type\":1,\"lyricContent\":[[\"你好\"]]}]}".getBytes());
        // KRC word offsets count from the line start of 1000: <0,500> gives 1000-1500, and
        // <500,1500> gives 1500-3000.
        ParsedLyrics krc = KrcParser.INSTANCE.parse("[language:" + language + "]\n[1000,2000]<0,500,0>Hel<500,1500,0>lo");
        assertEquals(List.of(new LyricsWord(1000, 1500, "Hel"), new LyricsWord(1500, 3000, "lo")),
            ((List<LyricsLine>) krc.multi.get("orig")).get(0).words);
        assertEquals("你好", ((List<LyricsLine>) krc.multi.get("ts")).get(0).words.get(0).text);
    }

    @Test
    public void ttmlGivesWordTimedLinesWithTranslation() {
        String ttml = "<?xml version=\"1.0\"?><tt xmlns=\"http://www.w3.org/ns/ttml\" "
            + "xmlns:ttm=\"http://www.w3.org/ns/ttml#metadata\"><body><div>"
            + "<p begin=\"00:05.000\"><span begin=\"00:05.000\" end=\"00:05.500\">Hel</span>"
            + "<span begin=\"5.5s\" end=\"6200ms\">lo</span><span ttm:role=\"x-translation\">你好</span></p>"
            + "<p begin=\"00:01.000\"><span begin=\"1s\" end=\"2s\">First</span></p></div></body></tt>";
        // Lines come back ordered by time, so the 1 s line is first although it comes second in
        // the file.
        List<LyricLine> lines = LyricParser.INSTANCE.parseLyric(ttml).lines;
        assertEquals(2, lines.size());
        LyricLine line = lines.get(1);
        assertEquals(5000, line.time);
        assertEquals("Hello", line.text);
        assertEquals("你好", line.translation);
        // The span times mix three forms, 00:05.500, 5.5s and 6200ms, and all parse to
        // milliseconds. The translation span adds no word.
        assertEquals(List.of(new LyricWord(5000, 5500, "Hel"), new LyricWord(5500, 6200, "lo")), line.words);
    }
}
