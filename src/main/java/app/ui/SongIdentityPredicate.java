/*
 * Predicate over songs that reports whether a song is the same as the target, as decided by
 * DownloadManager.sameIdentity.
 */
package app.ui;

import com.evvolia.app.DownloadManager;
import com.evvolia.app.model.Song;

// 判断歌曲是否与目标歌曲为同一首
public final class SongIdentityPredicate extends kotlin.jvm.internal.Lambda<Boolean> implements kotlin.jvm.functions.Function1<Song, Boolean> {
    public final int kind;
    public final DownloadManager manager;
    public final Song target;
public SongIdentityPredicate(DownloadManager manager, Song target, int kind) { super(1); this.kind = kind; this.manager = manager; this.target = target; }

    @Override
    public Boolean invoke(Song song) {
        // All three kinds run the same check, so kind does not change the result; a null song
        // throws before the comparison, and the song is passed first, the target second.
        switch (kind) {
    case 0:
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(song, "it");
        return Boolean.valueOf(this.manager.sameIdentity(song, this.target));
    case 1:
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(song, "it");
        return Boolean.valueOf(this.manager.sameIdentity(song, this.target));
    default:
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(song, "it");
        return Boolean.valueOf(this.manager.sameIdentity(song, this.target));
    }
}
}
