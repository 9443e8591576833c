/*
 * Routes a song action, given the song and its list position, to one of four static
 * FavoritesFragment operations, and the variant fixed at construction chooses which. Each case
 * casts the first argument to Song, unboxes the second as a Number and requires the song to be
 * non-null. It then calls the chosen operation with the captured fragment and returns Unit.
 */
package app.ui;

import com.evvolia.app.FavoritesFragment;
import com.evvolia.app.model.Song;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FavoritesSongAction extends Lambda implements Function2 {
    /**
     * Values 0 to 9 are matched explicitly; any other value, including 10 or a negative number,
     * falls to the delete-cache dialog.
     */
    public final int variant;
    public final FavoritesFragment fragment;

    public FavoritesSongAction(FavoritesFragment fragment, int variant) {
        super(2);
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value, Object position) {
        // The variant selects which fragment action handles the clicked song.
        switch (variant) {
            // Variants 0, 4 and 8 toggle the favorite state of the song.
            case 0:
                // A first argument that is not a Song, or a position that is not a Number, throws
                // before any fragment call is made.
                Song song = (Song) value;
                ((Number) position).intValue();
                // Throws when the song is null, so the fragment operation never receives null.
                Intrinsics.checkNotNullParameter(song, "song");
                FavoritesFragment.toggleFavorite(fragment, song);
                return Unit.INSTANCE;
            // Variants 1 and 5 add the song to a playlist; no other variant does this.
            case 1:
                Song song2 = (Song) value;
                ((Number) position).intValue();
                Intrinsics.checkNotNullParameter(song2, "song");
                FavoritesFragment.addToPlaylist(fragment, song2);
                return Unit.INSTANCE;
            // Variants 2, 6 and 9 go through ensureUrlAndPlay, the same entry
            // FavoritesCallbackHandler uses when a song's URL is empty.
            case 2:
                Song song3 = (Song) value;
                ((Number) position).intValue();
                Intrinsics.checkNotNullParameter(song3, "song");
                FavoritesFragment.ensureUrlAndPlay(fragment, song3);
                return Unit.INSTANCE;
            // Variants 3 and 7 open the delete-cache dialog, and so does the default case.
            case 3:
                Song song4 = (Song) value;
                ((Number) position).intValue();
                Intrinsics.checkNotNullParameter(song4, "song");
                FavoritesFragment.showDeleteCacheDialog(fragment, song4);
                return Unit.INSTANCE;
            case 4:
                Song song5 = (Song) value;
                ((Number) position).intValue();
                Intrinsics.checkNotNullParameter(song5, "song");
                FavoritesFragment.toggleFavorite(fragment, song5);
                return Unit.INSTANCE;
            case 5:
                Song song6 = (Song) value;
                ((Number) position).intValue();
                Intrinsics.checkNotNullParameter(song6, "song");
                FavoritesFragment.addToPlaylist(fragment, song6);
                return Unit.INSTANCE;
            case 6:
                Song song7 = (Song) value;
                ((Number) position).intValue();
                Intrinsics.checkNotNullParameter(song7, "song");
                FavoritesFragment.ensureUrlAndPlay(fragment, song7);
                return Unit.INSTANCE;
            case 7:
                Song song8 = (Song) value;
                ((Number) position).intValue();
                Intrinsics.checkNotNullParameter(song8, "song");
                FavoritesFragment.showDeleteCacheDialog(fragment, song8);
                return Unit.INSTANCE;
            case 8:
                Song song9 = (Song) value;
                ((Number) position).intValue();
                Intrinsics.checkNotNullParameter(song9, "song");
                FavoritesFragment.toggleFavorite(fragment, song9);
                return Unit.INSTANCE;
            case 9:
                Song song10 = (Song) value;
                ((Number) position).intValue();
                Intrinsics.checkNotNullParameter(song10, "song");
                FavoritesFragment.ensureUrlAndPlay(fragment, song10);
                return Unit.INSTANCE;
            default:
                Song song11 = (Song) value;
                ((Number) position).intValue();
                Intrinsics.checkNotNullParameter(song11, "song");
                FavoritesFragment.showDeleteCacheDialog(fragment, song11);
                return Unit.INSTANCE;
        }
    }
}
