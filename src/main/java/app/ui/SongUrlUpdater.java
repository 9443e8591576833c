package app.ui;

import com.evvolia.app.model.Song;
import com.evvolia.app.util.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Mode 0 is a predicate matching songs by id against $song. Other modes log the URL change for a
 * non-null song and return Unit.
 */
public final class SongUrlUpdater extends Lambda implements Function1 {
    public final int mode;
    public final Song $song;

    public SongUrlUpdater(Song song, int mode) {
        super(1);
        this.mode = mode;
        this.$song = song;
    }

    @Override
    public final Object invoke(Object o) {
        switch (mode) {
            case 0: {
                // 判断是否为同一首歌曲
                Song song = (Song) o;
                Intrinsics.checkNotNullParameter(song, "it");
                return Intrinsics.areEqual(song.getId(), this.$song.getId());
            }
            default: {
                Song song = (Song) o;
                if (song != null) {
                    Logger.INSTANCE.d("PlaylistManager",
                            "更新歌曲URL: " + this.$song.getName() + " -> " + song.getUrl());
                }
                return Unit.INSTANCE;
            }
        }
    }
}
