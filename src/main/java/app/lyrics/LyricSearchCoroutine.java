/*
 * Runs one lyric lookup as a Kotlin suspend lambda whose variant, fixed at construction, picks the
 * source. invokeSuspend searches that source with the query "title artist" and asks
 * LyricSource.selectBestMatch for the song nearest the title and duration. It then fetches that
 * song's lyric tracks and hands them to LyricSource.buildLyricLines. The service calls take no
 * continuation, so they block the running thread; SearchLambda runs the coroutine on the IO
 * dispatcher. Exceptions from the search and fetch steps are logged with the source name and
 * turned into a null result.
 */
package app.lyrics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kugou.api.KugouApi;
import netease.NeteaseSearchClient;
import app.music.QqMusicClient;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

/** Searches one lyric source (0 Kugou, 1 NetEase, otherwise QQ Music) for the best-matching song and returns its lyric lines, or null. */
public final class LyricSearchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int variant;
    public final String title;
    public final String artist;
    /**
     * Target length in milliseconds. It is used for matching, passed to buildLyricLines and shown
     * in the logs.
     */
    public final long durationMs;

    public LyricSearchCoroutine(String title, String artist, long durationMs, Continuation completion, int variant) {
        super(2, completion);
        this.variant = variant;
        this.title = title;
        this.artist = artist;
        this.durationMs = durationMs;
    }

    public Object scope;

    @Override
    public Continuation create(Object value, Continuation completion) {
        // Each start gets a fresh copy with the same title, artist and duration plus the caller's
        // completion. Any variant other than 0 or 1 is copied as 2, which invokeSuspend still
        // treats as QQ Music.
        switch (variant) {
            case 0: { LyricSearchCoroutine c=new LyricSearchCoroutine(title,artist,durationMs,completion,0); c.scope=value; return c; }
            case 1: { LyricSearchCoroutine c=new LyricSearchCoroutine(title,artist,durationMs,completion,1); c.scope=value; return c; }
            default: { LyricSearchCoroutine c=new LyricSearchCoroutine(title,artist,durationMs,completion,2); c.scope=value; return c; }
        }
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        switch (variant) {
            // Every variant takes the same path: a fresh copy from create, then invokeSuspend with
            // Unit as the resumed value.
            default: return ((LyricSearchCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
            case 1: return ((LyricSearchCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
            case 2: return ((LyricSearchCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public Object invokeSuspend(Object result) {
        switch (variant) {
            case 0: {
                // Rethrows if the coroutine was resumed with a failure. This check sits outside
                // the try, so such an error is not turned into null.
                ResultKt.throwOnFailure(result);
                try {
                    KugouApi api = new KugouApi();
                    List songs = KugouApi.search(api, title + " " + artist);
                    Log.i("LddcLyricSource", "酷狗搜索[" + title + "]: " + songs.size() + "条, 目标=" + durationMs + "ms");
                    // A null match means no candidate fits the title and duration. Each branch
                    // then returns null without fetching lyrics.
                    SongInfo best = LyricSource.selectBestMatch(songs, title, durationMs);
                    if (best == null) {
                        Log.w("LddcLyricSource", "酷狗无匹配: 目标时长=" + durationMs + "ms, " + songs.size() + "条");
                        return null;
                    }
                    Log.i("LddcLyricSource", "酷狗命中: id=" + best.id + " " + best.title + " " + best.durationMs + "ms");
                    // multi maps track names such as "orig" to lists of lines. Its keys and the
                    // orig line count are only logged, and the whole map is passed on unchanged.
                    Map multi = api.fetchLyrics(best).multi;
                    Set keys = multi.keySet();
                    List origLines = (List) multi.get("orig");
                    Log.i("LddcLyricSource", "酷狗歌词: multi keys=" + keys + ", orig行数=" + (origLines != null ? Integer.valueOf(origLines.size()) : null));
                    // An empty map means there are no lyric tracks, so null is returned instead of
                    // building from nothing.
                    if (multi.isEmpty()) {
                        return null;
                    }
                    return LyricSource.buildLyricLines(multi, durationMs);
                } catch (Exception e) {
                    Log.w("LddcLyricSource", "酷狗 获取失败", e);
                    return null;
                }
            }
            case 1: {
                ResultKt.throwOnFailure(result);
                try {
                    NeteaseSearchClient client = new NeteaseSearchClient(1);
                    client.prepare();
                    List songs = client.search(title + " " + artist);
                    Log.i("LddcLyricSource", "网易云搜索[" + title + "]: " + songs.size() + "条, 目标=" + durationMs + "ms");
                    SongInfo best = LyricSource.selectBestMatch(songs, title, durationMs);
                    if (best == null) {
                        Log.w("LddcLyricSource", "网易云无匹配: 目标时长=" + durationMs + "ms, " + songs.size() + "条");
                        return null;
                    }
                    // NetEase lyrics are fetched by numeric id. An id that is not a valid long,
                    // such as "abc", ends the lookup with null.
                    Long songId = StringsKt.toLongOrNull(best.id);
                    if (songId == null) {
                        return null;
                    }
                    long id = songId.longValue();
                    Log.i("LddcLyricSource", "网易云命中: id=" + id + " " + best.title);
                    Map lyrics = client.getLyric(id);
                    String yrcText = (String) lyrics.get("yrc");
                    String origText = (String) lyrics.get("orig");
                    String tsText = (String) lyrics.get("ts");
                    String romaText = (String) lyrics.get("roma");
                    // Logs only each field's length, or null when the field is absent.
                    Log.i("LddcLyricSource", "网易云歌词字段: yrc=" + (yrcText != null ? Integer.valueOf(yrcText.length()) : null)
                            + ", orig=" + (origText != null ? Integer.valueOf(origText.length()) : null)
                            + ", ts=" + (tsText != null ? Integer.valueOf(tsText.length()) : null)
                            + ", roma=" + (romaText != null ? Integer.valueOf(romaText.length()) : null));
                    String yrc = (String) lyrics.get("yrc");
                    // Blank texts count as absent here and for orig, ts and roma.
                    if (yrc == null || StringsKt.isBlank(yrc)) {
                        yrc = null;
                    }
                    List lines = null;
                    // Word-timed yrc is preferred. If yrc is absent or parses to no lines, orig is
                    // tried.
                    if (yrc != null) {
                        ArrayList yrcLines = WordLyricsParser.parseLines(yrc);
                        lines = yrcLines;
                        if (yrcLines.isEmpty()) {
                            lines = null;
                        }
                    }
                    if (lines == null) {
                        String orig = (String) lyrics.get("orig");
                        if (orig != null && StringsKt.isBlank(orig)) {
                            orig = null;
                        }
                        // extractLyricLines can return null, and that ends the lookup at the next
                        // check.
                        lines = orig != null ? LyricSource.extractLyricLines(orig) : null;
                    }
                    if (lines == null) {
                        return null;
                    }
                    // The chosen lines, whether word-timed from yrc or from orig, always go under
                    // "orig". The ts and roma texts are added under their own keys only when they
                    // are present, not blank, and extract to a non-null list.
                    Map tracks = MapsKt.mutableMapOf(new Pair("orig", lines));
                    String ts = (String) lyrics.get("ts");
                    if (ts != null && StringsKt.isBlank(ts)) {
                        ts = null;
                    }
                    if (ts != null) {
                        List tsLines = LyricSource.extractLyricLines(ts);
                        if (tsLines != null) {
                            tracks.put("ts", tsLines);
                        }
                    }
                    String roma = (String) lyrics.get("roma");
                    if (roma != null && StringsKt.isBlank(roma)) {
                        roma = null;
                    }
                    if (roma != null) {
                        List romaLines = LyricSource.extractLyricLines(roma);
                        if (romaLines != null) {
                            tracks.put("roma", romaLines);
                        }
                    }
                    return LyricSource.buildLyricLines(tracks, durationMs);
                } catch (Exception e) {
                    Log.w("LddcLyricSource", "网易云 获取失败", e);
                    return null;
                }
            }
            default: {
                ResultKt.throwOnFailure(result);
                try {
                    QqMusicClient client = new QqMusicClient(3);
                    client.loadSession();
                    List songs = QqMusicClient.searchSongs(client, title + " " + artist);
                    Log.i("LddcLyricSource", "QQ搜索[" + title + "]: " + songs.size() + "条, 目标=" + durationMs + "ms");
                    SongInfo best = LyricSource.selectBestMatch(songs, title, durationMs);
                    if (best == null) {
                        Log.w("LddcLyricSource", "QQ无匹配: 目标时长=" + durationMs + "ms, " + songs.size() + "条");
                        return null;
                    }
                    Log.i("LddcLyricSource", "QQ命中: id=" + best.id + " " + best.title + " " + best.durationMs + "ms");
                    // As in the Kugou branch, the fetched multi map is logged, rejected when
                    // empty, and otherwise passed on whole.
                    Map multi = client.getLyric(best).multi;
                    Set keys = multi.keySet();
                    List origLines = (List) multi.get("orig");
                    Log.i("LddcLyricSource", "QQ歌词: multi keys=" + keys + ", orig行数=" + (origLines != null ? Integer.valueOf(origLines.size()) : null));
                    if (multi.isEmpty()) {
                        return null;
                    }
                    return LyricSource.buildLyricLines(multi, durationMs);
                } catch (Exception e) {
                    Log.w("LddcLyricSource", "QQ音乐 获取失败", e);
                    return null;
                }
            }
        }
    }
}
