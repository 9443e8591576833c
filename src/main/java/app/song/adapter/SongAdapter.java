/*
 * Binds the main song list. Each row shows a 1-based index, the name, artist and album, an
 * optional badge for XML-formatted lyrics, a cover, a favorite tint, and buttons whose click
 * handlers are SongClickListener instances carrying an action code. Covers load through Coil,
 * either from the song's cover URL or from a URL built from its picture id. When neither yields a
 * URL, a background TaskRunnable starts once per song id, guarded by loadingCovers. The callbacks
 * that are set decide the row: a non-null onRemoveClick turns the add button into a remove button,
 * and the download button is wired only when the layout has one.
 */
package app.song.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.evvolia.app.DownloadManager;
import com.evvolia.app.api.HostConfig;
import com.evvolia.app.model.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.async.TaskRunnable;
import app.callback.SongCoverListener;
import app.ui.ColorResources;
import app.ui.DispatchClickListener;
import app.ui.LayoutIds;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class SongAdapter extends RecyclerView.Adapter {

    /**
     * Public and false by default; while false the badge stays hidden on every row.
     */
    public boolean showTtmlBadge;
    public final ArrayList<Song> songs;
    public final Function1<Song, Unit> onPlay;
    public final Function2<Song, Integer, Unit> onFavoriteClick;
    public final Function2<Song, Integer, Unit> onAddClick;
    public final Function2<Song, Integer, Unit> onRemoveClick;
    public final Function2<Song, Integer, Unit> onDownloadClick;
    public final Function2<Song, Integer, Unit> onDeleteDownloadClick;
    /**
     * Song ids whose background cover task has started; a concurrent key set, so add() both checks
     * and inserts in one atomic step.
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> loadingCovers;

    // Bits 0x20 and 0x40 of defaultsMask leave the download callbacks unset.
    public SongAdapter(ArrayList<Song> songs, Function1<Song, Unit> onPlay, Function2<Song, Integer, Unit> onFavoriteClick, Function2<Song, Integer, Unit> onAddClick,
                       Function2<Song, Integer, Unit> onDownloadClick, Function2<Song, Integer, Unit> onDeleteDownloadClick, int defaultsMask) {
        // onRemoveClick is always null through this constructor, so rows get the add button. For
        // example, a mask of 0x60 drops both download callbacks, and 0x20 drops only
        // onDownloadClick.
        this(songs, onPlay, onFavoriteClick, onAddClick, null,
                (defaultsMask & 0x20) != 0 ? null : onDownloadClick,
                (defaultsMask & 0x40) != 0 ? null : onDeleteDownloadClick);
    }

    public SongAdapter(ArrayList<Song> songs, Function1<Song, Unit> onPlay,
        Function2<Song, Integer, Unit> onFavoriteClick, Function2<Song, Integer, Unit> onAddClick, Function2<Song, Integer, Unit> onRemoveClick,
        Function2<Song, Integer, Unit> onDownloadClick, Function2<Song, Integer, Unit> onDeleteDownloadClick) {
        this.songs = songs;
        this.onPlay = onPlay;
        this.onFavoriteClick = onFavoriteClick;
        this.onAddClick = onAddClick;
        this.onRemoveClick = onRemoveClick;
        this.onDownloadClick = onDownloadClick;
        this.onDeleteDownloadClick = onDeleteDownloadClick;
        this.loadingCovers = ConcurrentHashMap.newKeySet();
    }

    /**
     * Refills the same list object in place, since the field is final, then redraws every row
     * through notifyDataSetChanged.
     */
    public final void updateSongs(List list) {
        ArrayList<Song> songs = this.songs;
        songs.clear();
        songs.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SongViewHolder holder = (SongViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        Song song = this.songs.get(position);
        ImageButton favoriteButton = holder.favoriteButton;
        ImageView coverImage = holder.coverImage;
        ImageButton addButton = holder.addButton;
        View itemView = holder.itemView;
        // Shown 1-based: position 0 displays "1".
        holder.indexText.setText(String.valueOf(position + 1));
        holder.nameText.setText(song.getName());
        holder.artistText.setText(song.getArtist() + " - " + song.getAlbum());
        View ttmlBadge = holder.ttmlBadge;
        SongAdapter adapter = holder.adapter;
        // The badge marks lyrics stored as TTML (XML).
        int badgeVisibility;
        if (adapter.showTtmlBadge) {
            String lyric = song.getLyric();
            if (lyric.length() != 0) {
                // Only the first 20 characters of the trimmed lyric are checked, ignoring case. "
                // <?XML version..." shows the badge (0 is VISIBLE); plain text hides it (8 is
                // GONE).
                String head = StringsKt.take(StringsKt.trim((CharSequence) lyric).toString(), 20);
                if (StringsKt.startsWith(head, "<?xml", true) || StringsKt.startsWith(head, "<tt", true)) {
                    badgeVisibility = 0;
                } else {
                    badgeVisibility = 8;
                }
            } else {
                badgeVisibility = 8;
            }
        } else {
            badgeVisibility = 8;
        }
        ttmlBadge.setVisibility(badgeVisibility);
        // Held in a reference object that is handed to the cover listener along with the adapter
        // and the song.
        Ref.ObjectRef<String> coverModel = new Ref.ObjectRef<>();
        String cover = song.getCover();
        coverModel.element = cover;
        // Without a cover, build one from the picture id.
        if (cover.length() == 0 && song.getPicId().length() > 0) {
            // For the flagged source, or an id with that prefix, any non-empty picture id builds a
            // URL. Other songs need a picture id longer than 5 characters, so "abc123" builds one
            // while "abc" leaves the model empty.
            coverModel.element = !Intrinsics.areEqual(song.getSource(), "qq") && !StringsKt.startsWith(song.getId(), "qq_", false)
                    ? song.getPicId().length() > 5
                    ? HostConfig.url("https://y.gtimg.cn/music/photo_new/T002R300x300M000"
                    + song.getPicId() + ".jpg") : ""
                    : HostConfig.url("https://y.gtimg.cn/music/photo_new/T002R300x300M000"
                    + song.getPicId() + ".jpg");
        }
        if (coverModel.element.length() > 0) {
            Object data = coverModel.element;
            ImageLoader imageLoader = Coil.imageLoader(coverImage.getContext());
            ImageRequest.Builder requestBuilder = new ImageRequest.Builder(coverImage.getContext());
            requestBuilder.data(data);
            requestBuilder.target(coverImage);
            requestBuilder.placeholder(android.R.drawable.ic_menu_gallery);
            requestBuilder.error((android.graphics.drawable.Drawable) null);
            requestBuilder.fallback(android.R.drawable.ic_menu_gallery);
            requestBuilder.listener(new SongCoverListener(coverModel, adapter, song, coverModel, 7));
            ImageRequest request = requestBuilder.build();
            imageLoader.enqueue(request);
        } else {
            // With no usable URL, show the placeholder and start the background task with code 18,
            // at most once while the id remains in loadingCovers.
            coverImage.setImageResource(android.R.drawable.ic_menu_gallery);
            if (adapter.loadingCovers.add(song.getId())) {
                new Thread(new TaskRunnable(song, 18, adapter)).start();
            }
        }
        // Favorites are tinted with the primary color, all others with the secondary text color.
        favoriteButton.setColorFilter(song.isFavorite() ? itemView.getContext().getColor(ColorResources.primary)
                : itemView.getContext().getColor(ColorResources.text_secondary));

        ImageButton downloadButton = holder.downloadButton;
        // Null when the row layout has no download button; download state is then not shown.
        if (downloadButton != null) {
            // A downloaded song gets a delete icon wired to action 0 (onDeleteDownloadClick);
            // otherwise it gets a save icon wired to action 1 (onDownloadClick).
            if (DownloadManager.Companion.getInstance().isSongDownloaded(song)) {
                downloadButton.setImageResource(android.R.drawable.ic_menu_delete);
                downloadButton.setColorFilter(itemView.getContext().getColor(ColorResources.text_secondary));
                downloadButton.setOnClickListener(new SongClickListener(adapter, song, position, 0));
            } else {
                downloadButton.setImageResource(android.R.drawable.ic_menu_save);
                downloadButton.setColorFilter(itemView.getContext().getColor(ColorResources.primary));
                downloadButton.setOnClickListener(new SongClickListener(adapter, song, position, 1));
            }

            downloadButton.setVisibility(View.VISIBLE);
        }

        itemView.setOnClickListener(new DispatchClickListener(adapter, 4, song));
        favoriteButton.setOnClickListener(new SongClickListener(adapter, song, position, 2));
        // A remove callback turns the add button into a remove button with action 3; the early
        // return keeps the add wiring below from replacing it.
        if (adapter.onRemoveClick != null) {
            addButton.setImageResource(android.R.drawable.ic_menu_delete);
            addButton.setOnClickListener(new SongClickListener(adapter, song, position, 3));
            return;
        }
        addButton.setImageResource(android.R.drawable.ic_menu_add);
        // Action 4 falls to the listener's default branch, which calls onAddClick.
        addButton.setOnClickListener(new SongClickListener(adapter, song, position, 4));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_song, parent, false);
        Intrinsics.checkNotNull(itemView);
        return new SongViewHolder(this, itemView);
    }

}
