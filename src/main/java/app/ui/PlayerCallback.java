/*
 * A one-argument callback for a MusicPlayerFragment. Kind 0 takes a LyricLine and seeks the music
 * manager to its time. Any other kind takes the Boolean result of a favorite toggle, shows a short
 * toast and refreshes the favorite icon.
 */
package app.ui;

import android.widget.Toast;

import com.evvolia.app.MusicPlayerFragment;

import app.lyrics2.LyricLine;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PlayerCallback extends Lambda implements Function1 {
    // 0: seek to the tapped lyric line, otherwise: report a favorite toggle
    public final int kind;
    public final MusicPlayerFragment fragment;

    public PlayerCallback(MusicPlayerFragment musicPlayerFragment, int kind) {
        super(1);
        this.kind = kind;
        this.fragment = musicPlayerFragment;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.kind) {
            case 0:
                LyricLine lyricLine = (LyricLine) arg;
                // Throws if the line is null; the time is cast to int before seekTo.
                Intrinsics.checkNotNullParameter(lyricLine, "lyricLine");
                this.fragment.getMusicManager().seekTo((int) lyricLine.time);
                return Unit.INSTANCE;
            default:
                boolean added = ((Boolean) arg).booleanValue();
                MusicPlayerFragment musicPlayerFragment = this.fragment;
                // The toast text means "added to favorites" when added is true and "removed from
                // favorites" otherwise.
                Toast.makeText(musicPlayerFragment.requireContext(), added ? "已添加到收藏" : "已从收藏中移除", Toast.LENGTH_SHORT).show();
                musicPlayerFragment.updateFavoriteIcon();
                return Unit.INSTANCE;
        }
    }
}
