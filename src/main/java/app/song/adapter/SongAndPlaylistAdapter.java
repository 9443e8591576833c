/*
 * Backs a RecyclerView that lists either cached songs with selection checkboxes or playlists,
 * fixed by which constructor is used. The mode field drives every switch: it picks the row layout
 * and holder at creation and the bind logic at binding. In song mode the selection set is shared
 * with SongCheckListener, which edits it and reports each change through callback. In playlist
 * mode, PlaylistClickListener reads the click and delete handlers from those same two fields.
 * Covers load asynchronously through Coil, with a default image when there is no URL.
 */
package app.song.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvolia.app.DownloadManager;
import com.evvolia.app.model.Playlist;
import com.evvolia.app.model.Song;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import androidx.recyclerview.widget.RecyclerView;
import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import kotlin.jvm.internal.Lambda;

import app.ui.DrawableResources;
import app.ui.LayoutIds;
import app.ui.SearchAndSelectFunction;
import app.ui.PlaylistActionHandler;

public final class SongAndPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * In song mode, a SearchAndSelectFunction told of each check change; in playlist mode, the row
     * click handler. Readers cast it to the type for the current mode.
     */
    public final Lambda callback;
    /**
     * The list given to the constructor, stored by reference, so a caller that changes it must
     * notify the adapter itself.
     */
    public final ArrayList items;
    public final int mode;

    // mode 0: the selected songs; mode 1: the delete callback
    public final Serializable selectedSongs;

    /**
     * Song mode starts with nothing selected; the set keeps insertion order and ignores
     * duplicates.
     */
    public SongAndPlaylistAdapter(ArrayList songs, SearchAndSelectFunction callback) {
        this.mode = 0;
        this.items = songs;
        this.callback = callback;
        this.selectedSongs = new LinkedHashSet();
    }

    public SongAndPlaylistAdapter(ArrayList items, PlaylistActionHandler clickHandler, PlaylistActionHandler deleteHandler) {
        this.mode = 1;
        this.items = items;
        this.callback = clickHandler;
        this.selectedSongs = deleteHandler;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.mode) {
            case 0:
                View songView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_cache_song, parent, false);
                return new CacheSongViewHolder(this, songView);
            default:
                View playlistView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_playlist, parent, false);
                return new PlaylistViewHolder(this, playlistView);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.mode) {
            case 0:
                CacheSongViewHolder cacheSongViewHolder = (CacheSongViewHolder) holder;
                Song song = (Song) this.items.get(position);
                // The check state comes from the set, not the view, so a recycled checkbox shows
                // the state of the song now bound.
                boolean isSelected = ((LinkedHashSet) this.selectedSongs).contains(song);
                TextView nameText = cacheSongViewHolder.nameText;
                TextView artistText = cacheSongViewHolder.artistText;
                TextView sizeText = cacheSongViewHolder.sizeText;
                ImageView coverImage = cacheSongViewHolder.coverImage;
                CompoundButton checkBox = cacheSongViewHolder.checkBox;
                nameText.setText(song.getName());
                artistText.setText(song.getArtist());
                // The size is looked up on every bind through the DownloadManager instance and
                // formatted by it.
                long songFileSize = DownloadManager.Companion.getInstance().getSongFileSize(song);
                sizeText.setText(DownloadManager.Companion.getInstance().formatFileSize(songFileSize));
                // A recycled row still holds the previous song's listener: it is dropped first.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(isSelected);
                // A non-empty cover string is loaded by Coil into the row's image, showing the
                // default cover while loading or for a null value and no image on error. An empty
                // string sets the default cover directly.
                if (song.getCover().length() > 0) {
                    String cover = song.getCover();
                    ImageLoader imageLoader = Coil.imageLoader(coverImage.getContext());
                    ImageRequest.Builder imageRequestBuilder = new ImageRequest.Builder(coverImage.getContext());
                    imageRequestBuilder.data(cover);
                    imageRequestBuilder.target(coverImage);
                    imageRequestBuilder.placeholder(DrawableResources.default_cover);
                    imageRequestBuilder.error((android.graphics.drawable.Drawable) null);
                    imageRequestBuilder.fallback(DrawableResources.default_cover);
                    ImageRequest request = imageRequestBuilder.build();
                    imageLoader.enqueue(request);
                } else {
                    coverImage.setImageResource(DrawableResources.default_cover);
                }
                // The new listener is attached only after setChecked, so restoring the state above
                // neither edits the set nor reports a change.
                checkBox.setOnCheckedChangeListener(new SongCheckListener(cacheSongViewHolder.adapter, song));
                return;
            default:
                PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
                Playlist playlist = (Playlist) this.items.get(position);
                SongAndPlaylistAdapter adapter = playlistViewHolder.adapter;
                TextView descriptionText = playlistViewHolder.descriptionText;
                ImageView playlistCover = playlistViewHolder.coverImage;
                playlistViewHolder.nameText.setText(playlist.getName());
                // The song count is followed by a fixed suffix.
                playlistViewHolder.infoText.setText(playlist.getSongCount() + "首歌曲");
                // An empty description is hidden with GONE so the row collapses.
                if (playlist.getDescription().length() > 0) {
                    descriptionText.setText(playlist.getDescription());
                    descriptionText.setVisibility(View.VISIBLE);
                } else {
                    descriptionText.setVisibility(View.GONE);
                }
                // The check is on the song count, not the song list, so a playlist with a count of
                // 0 hides its cover whatever its own cover field holds.
                if (playlist.getSongCount() > 0) {
                    // The first song's cover is used when the song list is non-empty and that
                    // cover is non-empty. Otherwise the playlist's own cover is used, and
                    // otherwise an empty string. For example, a first song without a cover plus a
                    // set playlist cover gives the playlist cover; with neither, the gallery icon
                    // is shown.
                    String coverUrl = (playlist.getSongs().isEmpty() || ((Song) playlist.getSongs().get(0)).getCover().length() <= 0) ? playlist.getCover().length() > 0 ? playlist.getCover() : "" : ((Song) playlist.getSongs().get(0)).getCover();
                    if (coverUrl.length() > 0) {
                        ImageLoader playlistImageLoader = Coil.imageLoader(playlistCover.getContext());
                        ImageRequest.Builder playlistRequestBuilder = new ImageRequest.Builder(playlistCover.getContext());
                        playlistRequestBuilder.data(coverUrl);
                        playlistRequestBuilder.target(playlistCover);
                        playlistRequestBuilder.placeholder(android.R.drawable.ic_menu_gallery);
                        playlistRequestBuilder.error((android.graphics.drawable.Drawable) null);
                        playlistRequestBuilder.fallback(android.R.drawable.ic_menu_gallery);
                        ImageRequest playlistRequest = playlistRequestBuilder.build();
                        playlistImageLoader.enqueue(playlistRequest);
                    } else {
                        playlistCover.setImageResource(android.R.drawable.ic_menu_gallery);
                    }
                    playlistCover.setVisibility(View.VISIBLE);
                } else {
                    playlistCover.setVisibility(View.GONE);
                }
                // Both listeners carry the bound playlist, with mode 0 for the click handler and 1
                // for the delete handler. They replace whatever listeners a recycled row still
                // had.
                playlistViewHolder.itemView.setOnClickListener(new PlaylistClickListener(adapter, playlist, 0));
                playlistViewHolder.deleteButton.setOnClickListener(new PlaylistClickListener(adapter, playlist, 1));
                return;
        }
    }

    @Override
    public final int getItemCount() {
        // Both modes count the same list.
        switch (this.mode) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }
}
