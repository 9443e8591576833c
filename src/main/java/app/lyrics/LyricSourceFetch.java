/*
 * Runs one lyrics or metadata lookup as a coroutine body, with sourceKind choosing among the
 * Lrclib, Kugou, NetEase and QQ Music branches. Each branch searches with "title artist", picks a
 * song, fetches its lyrics and converts them. Any exception inside a branch is logged and turned
 * into a null result. The Lrclib branch returns whatever LyricSource.buildLyricLines builds from
 * the parsed track map. The other three return a Pair of translation lines and romanization lines,
 * or null when both are empty, so callers must read the result according to the kind they created.
 */
package app.lyrics;

import android.util.Log;

import kugou.api.KugouApi;
import netease.NeteaseSearchClient;
import app.music.QqMusicClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class LyricSourceFetch extends SuspendLambda implements Function2<Object, Object, Object> {

    // 0 = Lrclib，1 = 酷狗，2 = 网易云，3 = QQ 音乐
    public final int sourceKind;
    public final String title;
    public final String artist;
    public final long durationMs;

    public LyricSourceFetch(String title, String artist, long durationMs, Continuation completion, int sourceKind) {
        super(2, completion);
        this.sourceKind = sourceKind;
        this.title = title;
        this.artist = artist;
        this.durationMs = durationMs;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Any kind other than 0, 1 or 2 becomes 3 in the copy, matching the default branch of
        // invokeSuspend.
        switch (sourceKind) {
            case 0:
                return new LyricSourceFetch(title, artist, durationMs, completion, 0);
            case 1:
                return new LyricSourceFetch(title, artist, durationMs, completion, 1);
            case 2:
                return new LyricSourceFetch(title, artist, durationMs, completion, 2);
            default:
                return new LyricSourceFetch(title, artist, durationMs, completion, 3);
        }
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        CoroutineScope scope = (CoroutineScope) p1;
        Continuation completion = (Continuation) p2;
        // Each invoke runs on a fresh copy made by create, so this instance only serves as a
        // template; create ignores the scope argument.
        return ((LyricSourceFetch) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (sourceKind) {
            case 0: {
                // Rethrows a failure carried in by the resume value before any network work
                // starts; it sits outside the try, so such a failure is not logged or turned into
                // null.
                ResultKt.throwOnFailure(result);
                try {
                    ArrayList candidates = LyricsUtils.searchLrclib(title + " " + artist);
                    String normalized = LyricSource.normalizeTitle(title);
                    // 优先选择标题一致且非纯音乐的候选
                    Iterator candidateIterator = candidates.iterator();
                    Object element;
                    // First pass: candidates are checked in search order, and the first one that
                    // is not instrumental and whose normalized title equals the normalized request
                    // title wins.
                    while (true) {
                        if (!candidateIterator.hasNext()) {
                            element = null;
                            break;
                        }
                        element = candidateIterator.next();
                        SongInfo candidate = (SongInfo) element;
                        if (!candidate.instrumental && LyricSource.normalizeTitle(candidate.title).equals(normalized)) {
                            break;
                        }
                    }
                    SongInfo best = (SongInfo) element;
                    // Second pass: without a title match, the first non-instrumental candidate is
                    // used, and all-instrumental or empty results end with null.
                    if (best == null) {
                        // 退而求其次：任意非纯音乐候选
                        Iterator fallbackIterator = candidates.iterator();
                        while (true) {
                            if (!fallbackIterator.hasNext()) {
                                element = null;
                                break;
                            }
                            element = fallbackIterator.next();
                            SongInfo candidate = (SongInfo) element;
                            if (!candidate.instrumental) {
                                break;
                            }
                        }
                        best = (SongInfo) element;
                        if (best == null) return null;
                    }
                    LyricResult lyricResult = LyricsUtils.fetchLyricResult(best);
                    if (lyricResult == null) return null;
                    String content = lyricResult.syncedLyrics != null ? lyricResult.syncedLyrics : lyricResult.plainLyrics;
                    if (content == null) return null;
                    Pair parsed = LrcParser.parseLrc(content);
                    // toLyricMap keys the parsed tracks by their count and format; an empty map
                    // means no timestamped line had any words.
                    Map lyricMap = LrcParser.toLyricMap((List) parsed.getSecond());
                    if (lyricMap.isEmpty()) return null;
                    return LyricSource.buildLyricLines(lyricMap, durationMs);
                } catch (Exception e) {
                    Log.w("LddcLyricSource", "Lrclib 获取失败", e);
                    return null;
                }
            }
            case 1: {
                ResultKt.throwOnFailure(result);
                try {
                    KugouApi api = new KugouApi();
                    // selectBestMatch gets the search results, the raw title and the duration, and
                    // a null return ends this branch with null.
                    SongInfo song = LyricSource.selectBestMatch(KugouApi.search(api, title + " " + artist), title, durationMs);
                    if (song == null) return null;
                    Map multi = api.fetchLyrics(song).multi;
                    List translation = (List) multi.get("ts");
                    // One empty list serves as the default for both romanization and, when "ts" is
                    // absent, translation.
                    List romanization = CollectionsKt.emptyList();
                    List translationLines;
                    if (translation != null) {
                        // The (int) cast keeps only the low 32 bits of durationMs, so the duration
                        // passed on is exact only up to Integer.MAX_VALUE milliseconds.
                        translationLines = LyricSource.toPlainLyricLines(LyricsUtils.applyDuration(translation, (int) durationMs));
                    } else {
                        translationLines = romanization;
                    }
                    List romaSource = (List) multi.get("roma");
                    if (romaSource != null) {
                        romanization = LyricSource.toPlainLyricLines(LyricsUtils.applyDuration(romaSource, (int) durationMs));
                    }
                    // A song with neither translation nor romanization yields null rather than a
                    // pair of empty lists.
                    if (translationLines.isEmpty() && romanization.isEmpty()) return null;
                    // Translation comes first and romanization second; the NetEase and QQ Music
                    // branches return the same order.
                    return new Pair(translationLines, romanization);
                } catch (Exception e) {
                    Log.w("LddcLyricSource", "\u9177\u72d7 \u5143\u6570\u636e\u83b7\u53d6\u5931\u8d25", e);
                    return null;
                }
            }
            case 2: {
                ResultKt.throwOnFailure(result);
                try {
                    // The client is prepared before its first search and then reused for the lyric
                    // request.
                    NeteaseSearchClient client = new NeteaseSearchClient(1);
                    client.prepare();
                    SongInfo song = LyricSource.selectBestMatch(client.search(title + " " + artist), title, durationMs);
                    if (song == null) return null;
                    // The song id is parsed as a long, and a non-numeric id ends the lookup with
                    // null.
                    Long songId = StringsKt.toLongOrNull(song.id);
                    if (songId == null) return null;
                    Map lyrics = client.getLyric(songId);
                    // This client returns raw lyric strings, so each one is parsed with
                    // extractLyricLines; a null or blank string, or a null parse, leaves the empty
                    // default in place.
                    String translation = (String) lyrics.get("ts");
                    List romanization = CollectionsKt.emptyList();
                    List translationLines = romanization;
                    if (translation != null && !StringsKt.isBlank(translation)) {
                        List parsedTranslation = LyricSource.extractLyricLines(translation);
                        if (parsedTranslation != null) {
                            translationLines = LyricSource.toPlainLyricLines(LyricsUtils.applyDuration(parsedTranslation, (int) durationMs));
                        }
                    }
                    // Romanization gets the same blank and null-parse handling as the translation
                    // above.
                    String roma = (String) lyrics.get("roma");
                    if (roma != null && !StringsKt.isBlank(roma)) {
                        List parsedRoma = LyricSource.extractLyricLines(roma);
                        if (parsedRoma != null) {
                            romanization = LyricSource.toPlainLyricLines(LyricsUtils.applyDuration(parsedRoma, (int) durationMs));
                        }
                    }
                    if (translationLines.isEmpty() && romanization.isEmpty()) return null;
                    return new Pair(translationLines, romanization);
                } catch (Exception e) {
                    Log.w("LddcLyricSource", "\u7f51\u6613\u4e91 \u5143\u6570\u636e\u83b7\u53d6\u5931\u8d25", e);
                    return null;
                }
            }
            default: {
                ResultKt.throwOnFailure(result);
                try {
                    QqMusicClient client = new QqMusicClient(3);
                    // The session is loaded before the search, and the same client then fetches
                    // the song's lyrics.
                    client.loadSession();
                    SongInfo song = LyricSource.selectBestMatch(QqMusicClient.searchSongs(client, title + " " + artist), title, durationMs);
                    if (song == null) return null;
                    Map multi = client.getLyric(song).multi;
                    List translation = (List) multi.get("ts");
                    List romanization = CollectionsKt.emptyList();
                    List translationLines;
                    if (translation != null) {
                        translationLines = LyricSource.toPlainLyricLines(LyricsUtils.applyDuration(translation, (int) durationMs));
                    } else {
                        translationLines = romanization;
                    }
                    List romaSource = (List) multi.get("roma");
                    if (romaSource != null) {
                        romanization = LyricSource.toPlainLyricLines(LyricsUtils.applyDuration(romaSource, (int) durationMs));
                    }
                    if (translationLines.isEmpty() && romanization.isEmpty()) return null;
                    return new Pair(translationLines, romanization);
                } catch (Exception e) {
                    Log.w("LddcLyricSource", "QQ\u97f3\u4e50 \u5143\u6570\u636e\u83b7\u53d6\u5931\u8d25", e);
                    return null;
                }
            }
        }
    }
}
