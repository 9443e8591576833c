package app.ui;

import com.evvolia.app.MusicPlayerFragment;
import com.evvolia.app.model.Song;
import com.evvolia.app.util.Logger;

/**
 * Type 0 logs a primary-source failure and switches to the fallback fetch. Type 1 fetches from the
 * primary source. Any other type passes the lyric to a background thread.
 */
public final class LyricsLoader extends m6.i_2 implements l6.a_2 {
    public final int type;
    public final Song song;
    public final MusicPlayerFragment fragment;

    public LyricsLoader(MusicPlayerFragment fragment, Song song, int type) {
        super(0);
        this.type = type;
        this.fragment = fragment;
        this.song = song;
    }

    @Override
    public final Object b() {
        int type = this.type;
        Song song = this.song;
        androidx.fragment.app.r_2 fragment = this.fragment;
        switch (type) {
            case 0:
                Logger logger = Logger.INSTANCE;
                logger.w("MusicPlayerFragment", "LDDC 主源获取失败，转 YYK 兜底: " + song.getName());
                ((MusicPlayerFragment) fragment).fetchLyricsFallback(song);
                return a6.m_2.a;
            case 1:
                ((MusicPlayerFragment) fragment).fetchLyricsPrimary(song);
                return a6.m_2.a;
            default:
                // No thread is started for an empty lyric.
                if (fragment.v() && song.getLyric().length() != 0) {
                    // Hands the lyric off to a background thread.
                    new Thread(new androidx.emoji2.text.m_2(fragment, song.getId(), song.getLyric(), 6)).start();
                }
                return a6.m_2.a;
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
    }
}
