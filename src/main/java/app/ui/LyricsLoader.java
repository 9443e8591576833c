package app.ui;

import com.evvolia.app.MusicPlayerFragment;
import com.evvolia.app.model.Song;
import com.evvolia.app.util.Logger;
import com.evvolia.app.util.LyricParser;

import app.lyrics2.ParsedLyric;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Type 0 logs a primary-source failure and switches to the fallback fetch. Type 1 fetches from the
 * primary source. Any other type applies the cached parse it was given, or else passes the song's
 * own lyric to a background thread.
 */
public final class LyricsLoader extends Lambda<Unit> implements Function0<Unit> {
    public final int type;
    public final Song song;
    public final MusicPlayerFragment fragment;
    public final ParsedLyric cached;

    public LyricsLoader(MusicPlayerFragment fragment, Song song, int type) {
        this(fragment, song, null, type);
    }

    public LyricsLoader(MusicPlayerFragment fragment, Song song, ParsedLyric cached, int type) {
        super(0);
        this.type = type;
        this.fragment = fragment;
        this.song = song;
        this.cached = cached;
    }

    @Override
    public final Unit invoke() {
        switch (type) {
            case 0:
                Logger.INSTANCE.w("MusicPlayerFragment", "LDDC 主源获取失败，转 YYK 兜底: " + song.getName());
                fragment.fetchLyricsFallback(song);
                return Unit.INSTANCE;
            case 1:
                fragment.fetchLyrics(song);
                return Unit.INSTANCE;
            default:
                if (this.cached != null) {
                    fragment.applyParsedLyric(song.getId(), this.cached);
                    return Unit.INSTANCE;
                }
                // No thread is started for an empty lyric.
                if (fragment.isAdded() && song.getLyric().length() != 0) {
                    // Hands the lyric off to a background thread.
                    String songId = song.getId();
                    String lyric = song.getLyric();
                    new Thread(() -> {
                        ParsedLyric parsed = LyricParser.INSTANCE.parseLyric(lyric);
                        fragment.lyricCache.put(songId, parsed);
                        fragment.mainHandler.post(() -> fragment.applyParsedLyric(songId, parsed));
                    }).start();
                }
                return Unit.INSTANCE;
        }
    }

    /**
     * This constructor always uses type 0, the fallback path.
     */
    public LyricsLoader(MusicPlayerFragment fragment, Song song) {
        super(0);
        this.type = 0;
        this.song = song;
        this.fragment = fragment;
        this.cached = null;
    }
}
