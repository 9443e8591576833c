package app.ui;

import com.evvolia.app.model.Song;
import com.evvolia.app.util.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Mode 0 is a predicate matching songs by id against target. Other modes log the URL change for a
 * non-null song and return Unit.
 */
public final class SongUrlUpdater extends Lambda implements Function1 {
    public final int mode;
    public final Song target;

    public SongUrlUpdater(Song song, int mode) {
        super(1);
        this.mode = mode;
        this.target = song;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (mode) {
            case 0: {
                // 判断是否为同一首歌曲
                Song other = (Song) arg;
                Intrinsics.checkNotNullParameter(other, "it");
                return Intrinsics.areEqual(other.getId(), this.target.getId());
            }
            default: {
                Song updated = (Song) arg;
                if (updated != null) {
                    Logger.INSTANCE.d("PlaylistManager",
                            "更新歌曲URL: " + this.target.getName() + " -> " + updated.getUrl());
                }
                return Unit.INSTANCE;
            }
        }
    }
}
