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
import kotlinx.coroutines.CoroutineScope;

/** Searches one lyric source (0 Kugou, 1 NetEase, otherwise QQ Music) for the best-matching song and returns its lyric lines, or null. */
public final class LyricSearchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int variant;
    public final String title;
    public final String artist;
    public final long durationMs;

    public LyricSearchCoroutine(String title, String artist, long durationMs, Continuation completion, int variant) {
        super(2, completion);
        this.variant = variant;
        this.title = title;
        this.artist = artist;
        this.durationMs = durationMs;
    }

    public Object scope;

    /**
     * Returns a fresh copy bound to completion, with scope set on the copy only. Any variant other
     * than 0 or 1 becomes 2, so it still searches QQ Music.
     */
    @Override
    public Continuation create(Object value, Continuation completion) {
        switch (variant) {
            case 0: { String t=title,a=artist; long d=durationMs; LyricSearchCoroutine c=new LyricSearchCoroutine(t,a,d,completion,0); c.scope=value; return c; }
            case 1: { String t=title,a=artist; long d=durationMs; LyricSearchCoroutine c=new LyricSearchCoroutine(t,a,d,completion,1); c.scope=value; return c; }
            default: { String t=title,a=artist; long d=durationMs; LyricSearchCoroutine c=new LyricSearchCoroutine(t,a,d,completion,2); c.scope=value; return c; }
        }
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        switch (variant) {
            // Every variant runs a new instance, so state on this one is never touched.
            default: return ((LyricSearchCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
            case 1: return ((LyricSearchCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
            case 2: return ((LyricSearchCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public Object invokeSuspend(Object result) {
        switch (variant) {
            case 0: {
                ResultKt.throwOnFailure(result);
                final long d = durationMs;
                final String t = title;
                CoroutineScope coroutineScope = (CoroutineScope) scope;
                try {
                    KugouApi kugouApi = new KugouApi();
                    // The query is title and artist joined by one space; a null artist appears as
                    // "null".
                    List songs = KugouApi.search(kugouApi, t + " " + artist);
                    Log.i("LddcLyricSource", "酷狗搜索[" + t + "]: " + songs.size() + "条, 目标=" + d + "ms");
                    // Candidates are matched on title and duration only. No match makes this
                    // source return null.
                    SongInfo songInfoPickBestCandidate = LyricSource.selectBestMatch(songs, t, d);
                    if (songInfoPickBestCandidate == null) {
                        Log.w("LddcLyricSource", "酷狗无匹配: 目标时长=" + d + "ms, " + songs.size() + "条");
                        return null;
                    }
                    Log.i("LddcLyricSource", "酷狗命中: id=" + songInfoPickBestCandidate.id + " " + songInfoPickBestCandidate.title + " " + songInfoPickBestCandidate.durationMs + "ms");
                    Map mapFetchLyrics = kugouApi.fetchLyrics(songInfoPickBestCandidate).multi;
                    Set setKeySet = mapFetchLyrics.keySet();
                    List list = (List) mapFetchLyrics.get("orig");
                    Log.i("LddcLyricSource", "酷狗歌词: multi keys=" + setKeySet + ", orig行数=" + (list != null ? Integer.valueOf(list.size()) : null));
                    // The log above runs first, so an empty map is still reported before returning
                    // null.
                    if (mapFetchLyrics.isEmpty()) {
                        return null;
                    }
                    return LyricSource.buildLyricLines(mapFetchLyrics, d);
                } catch (Exception e) {
                    Log.w("LddcLyricSource", "酷狗 获取失败", e);
                    return null;
                }
            }
            case 1: {
                ResultKt.throwOnFailure(result);
                final String t2 = title;
                final long d2 = durationMs;
                CoroutineScope coroutineScope2 = (CoroutineScope) scope;
                try {
                    NeteaseSearchClient neteaseSearchClient2 = new NeteaseSearchClient(1);
                    neteaseSearchClient2.prepare();
                    List listSearch = neteaseSearchClient2.search(t2 + " " + artist);
                    Log.i("LddcLyricSource", "网易云搜索[" + t2 + "]: " + listSearch.size() + "条, 目标=" + d2 + "ms");
                    SongInfo songInfoPickBestCandidate2 = LyricSource.selectBestMatch(listSearch, t2, d2);
                    if (songInfoPickBestCandidate2 == null) {
                        Log.w("LddcLyricSource", "网易云无匹配: 目标时长=" + d2 + "ms, " + listSearch.size() + "条");
                        return null;
                    }
                    // An id that gives no Long ends the search with null before any lyric request.
                    Long longOrNull = StringsKt.toLongOrNull(songInfoPickBestCandidate2.id);
                    if (longOrNull == null) {
                        return null;
                    }
                    long jLongValue = longOrNull.longValue();
                    Log.i("LddcLyricSource", "网易云命中: id=" + jLongValue + " " + songInfoPickBestCandidate2.title);
                    Map map2 = neteaseSearchClient2.getLyric(jLongValue);
                    String yrcText = (String) map2.get("yrc");
                    String origText = (String) map2.get("orig");
                    String tsText = (String) map2.get("ts");
                    String romaText = (String) map2.get("roma");
                    Log.i("LddcLyricSource", "网易云歌词字段: yrc=" + (yrcText != null ? Integer.valueOf(yrcText.length()) : null)
                            + ", orig=" + (origText != null ? Integer.valueOf(origText.length()) : null)
                            + ", ts=" + (tsText != null ? Integer.valueOf(tsText.length()) : null)
                            + ", roma=" + (romaText != null ? Integer.valueOf(romaText.length()) : null));
                    String str = (String) map2.get("yrc");
                    // Blank texts count as absent here and for orig, ts and roma.
                    if (str == null || StringsKt.isBlank(str)) {
                        str = null;
                    }
                    List list2 = null;
                    // Word-timed yrc is preferred. If yrc is absent or parses to no lines, orig is
                    // tried.
                    if (str != null) {
                        ArrayList listParseLines = WordLyricsParser.parseLines(str);
                        list2 = listParseLines;
                        if (listParseLines.isEmpty()) {
                            list2 = null;
                        }
                    }
                    if (list2 == null) {
                        String str2 = (String) map2.get("orig");
                        if (str2 != null && StringsKt.isBlank(str2)) {
                            str2 = null;
                        }
                        list2 = str2 != null ? LyricSource.extractLyricLines(str2) : null;
                    }
                    if (list2 == null) {
                        return null;
                    }
                    // "orig" goes in first, then ts and roma only when present and
                    // extractLyricLines returns non-null; insertion order is kept.
                    Map linkedHashMap = MapsKt.mutableMapOf(new Pair("orig", list2));
                    String str3 = (String) map2.get("ts");
                    if (str3 != null && StringsKt.isBlank(str3)) {
                        str3 = null;
                    }
                    if (str3 != null) {
                        List list4 = LyricSource.extractLyricLines(str3);
                        if (list4 != null) {
                            linkedHashMap.put("ts", list4);
                        }
                    }
                    String str4 = (String) map2.get("roma");
                    if (str4 != null && StringsKt.isBlank(str4)) {
                        str4 = null;
                    }
                    if (str4 != null) {
                        List list5 = LyricSource.extractLyricLines(str4);
                        if (list5 != null) {
                            linkedHashMap.put("roma", list5);
                        }
                    }
                    return LyricSource.buildLyricLines(linkedHashMap, d2);
                } catch (Exception e2) {
                    Log.w("LddcLyricSource", "网易云 获取失败", e2);
                    return null;
                }
            }
            default: {
                ResultKt.throwOnFailure(result);
                final String t3 = title;
                final long d3 = durationMs;
                CoroutineScope coroutineScope3 = (CoroutineScope) scope;
                try {
                    QqMusicClient qqMusicClient = new QqMusicClient(3);
                    // loadSession runs before searchSongs on the same client.
                    qqMusicClient.loadSession();
                    List list6 = QqMusicClient.searchSongs(qqMusicClient, t3 + " " + artist);
                    Log.i("LddcLyricSource", "QQ搜索[" + t3 + "]: " + list6.size() + "条, 目标=" + d3 + "ms");
                    SongInfo songInfoPickBestCandidate3 = LyricSource.selectBestMatch(list6, t3, d3);
                    if (songInfoPickBestCandidate3 == null) {
                        Log.w("LddcLyricSource", "QQ无匹配: 目标时长=" + d3 + "ms, " + list6.size() + "条");
                        return null;
                    }
                    Log.i("LddcLyricSource", "QQ命中: id=" + songInfoPickBestCandidate3.id + " " + songInfoPickBestCandidate3.title + " " + songInfoPickBestCandidate3.durationMs + "ms");
                    Map map3 = qqMusicClient.getLyric(songInfoPickBestCandidate3).multi;
                    Set setKeySet2 = map3.keySet();
                    List origLines = (List) map3.get("orig");
                    Log.i("LddcLyricSource", "QQ歌词: multi keys=" + setKeySet2 + ", orig行数=" + (origLines != null ? Integer.valueOf(origLines.size()) : null));
                    // As with Kugou, the fetched map goes to buildLyricLines unchanged; only an
                    // empty map returns null.
                    if (map3.isEmpty()) {
                        return null;
                    }
                    return LyricSource.buildLyricLines(map3, d3);
                } catch (Exception e3) {
                    Log.w("LddcLyricSource", "QQ音乐 获取失败", e3);
                    return null;
                }
            }
        }
    }
}
