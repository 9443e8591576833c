package app.ui;

import com.evvolia.app.model.Song;

// Mode 0 runs fetchPrimary, any other mode fetchSecondary; a failure yields null.
public final class SongFetchSuspend extends f6.j_2 implements l6.p_2 {

    public final int mode;
    public final com.evvolia.app.api.SongFetcher fetcher;
    public final Song song;

    public SongFetchSuspend(com.evvolia.app.api.SongFetcher fetcher, Song song, d6.f_2 completion, int mode) {
        super(completion);
        this.mode = mode;
        this.fetcher = fetcher;
        this.song = song;
    }

    @Override
    public final d6.f_2 create(Object value, d6.f_2 completion) {
        // Mode 0 stays 0, and every other mode becomes 1 in the new instance.
        switch (this.mode) {
            case 0:
                return new SongFetchSuspend(this.fetcher, this.song, completion, 0);
            default:
                return new SongFetchSuspend(this.fetcher, this.song, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each call builds a fresh instance and starts it with a6.m_2.a.
        return ((SongFetchSuspend) create((w6.t_2) scope, (d6.f_2) completion)).invokeSuspend(a6.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.mode) {
            case 0:
                {
                    m7.d_2.U(result);
                    String text = null;
                    try {
                        text = com.evvolia.app.api.SongFetcher.fetchPrimary(this.song);
                    } catch (Exception e) {}
                    return text;
                }
            default:
                {
                    m7.d_2.U(result);
                    String text = null;
                    try {
                        text = com.evvolia.app.api.SongFetcher.fetchSecondary(this.song);
                    } catch (Exception e) {}
                    return text;
                }
        }
    }
}
