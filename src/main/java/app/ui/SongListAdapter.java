/*
 * Shows either songs or playlists in a RecyclerView, fixed by the viewType given at construction:
 * 0 inflates song-selection rows bound from Song items, and any other value inflates playlist rows
 * bound from Playlist items. Binding sets the texts, loads a cover through Coil or falls back to a
 * gallery icon, and attaches a DispatchClickListener carrying the bound item with code 1 for songs
 * or 3 for playlists. The items list must hold only the type matching viewType, because binding
 * casts each element.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvolia.app.model.Playlist;
import com.evvolia.app.model.Song;

import androidx.recyclerview.widget.RecyclerView;
import app.song.adapter.PlaylistRowViewHolder;
import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * 歌曲/歌单列表适配器
 */
public final class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Function1 onItemClick;

    /**
     * Chooses layout and binding for the whole list; the viewType argument that RecyclerView
     * passes to onCreateViewHolder is ignored.
     */
    public final int viewType;
    /**
     * Held as the caller's own list, not a copy, so the caller's changes show after it notifies
     * the adapter.
     */
    public final ArrayList items;

    public SongListAdapter(ArrayList items, Function1 onItemClick, int viewType) {
        super();
        this.viewType = viewType;
        this.items = items;
        this.onItemClick = onItemClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.viewType) {
        case 0: {
            Intrinsics.checkNotNullParameter(parent, "parent");
            View itemView = (View) LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_song_select,
                    parent,
                    false);
            Intrinsics.checkNotNull(itemView);

            SelectSongViewHolder holder = new SelectSongViewHolder(this, itemView);
            return holder;
        }
        default: {
            Intrinsics.checkNotNullParameter(parent, "parent");
            View itemView = (View) LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_playlist,
                    parent,
                    false);
            Intrinsics.checkNotNull(itemView);

            PlaylistRowViewHolder holder = new PlaylistRowViewHolder(this, itemView);
            return holder;
        }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.viewType) {
        case 0: {
            SelectSongViewHolder viewHolder = (SelectSongViewHolder) holder;

            Intrinsics.checkNotNullParameter(viewHolder, "holder");
            Song song = (Song) this.items.get(position);

            // 手动绑定 item_song_select.xml 中的视图
            ImageView imageView = (ImageView) viewHolder.coverView;
            Intrinsics.checkNotNullParameter(song, "song");

            viewHolder.nameView.setText(song.getName());
            viewHolder.artistView.setText(song.getArtist());
            // An empty cover skips Coil and sets the gallery icon directly, which also replaces
            // any image left in a recycled row.
            if (song.getCover().length() > 0) {
                String imageUrl = song.getCover();
                ImageLoader imageLoader = Coil.imageLoader(imageView.getContext());

                // 构建图片加载请求
                ImageRequest.Builder builder = new ImageRequest.Builder(imageView.getContext());
                builder.data(imageUrl);
                builder.target(imageView);

                ImageRequest request = builder.build();
                // enqueue returns at once; the image is set on the view when loading finishes.
                imageLoader.enqueue(request);
            } else {
                imageView.setImageResource(android.R.drawable.ic_menu_gallery);
            }

            View view = (View) viewHolder.itemView;
            // The listener gets the holder's adapter, code 1 and this row's song, and rebinding
            // replaces it, so a click reports the song now shown.
            view.setOnClickListener(new DispatchClickListener(viewHolder.adapter,
                    1,
                    song));
            break;
        }
        default: {
            PlaylistRowViewHolder viewHolder = (PlaylistRowViewHolder) holder;

            Intrinsics.checkNotNullParameter(viewHolder, "holder");
            Playlist playlist = (Playlist) this.items.get(position);

            // 手动绑定 item_playlist.xml 中的视图
            ImageView imageView = (ImageView) viewHolder.coverImage;
            Intrinsics.checkNotNullParameter(playlist, "playlist");

            viewHolder.nameText.setText(playlist.getName());
            viewHolder.infoText.setText(playlist.getSongCount() + "首歌曲");
            String coverUrl;

            // 优先使用歌单中第一首歌的封面
            if (!playlist.getSongs().isEmpty() && ((Song) playlist.getSongs().get(0)).getCover().length() > 0) {
                coverUrl = ((Song) playlist.getSongs().get(0)).getCover();
            } else if (playlist.getCover().length() > 0) {
                coverUrl = playlist.getCover();
            } else {
                coverUrl = "";
            }
            if (coverUrl.length() > 0) {
                String imageUrl = coverUrl;
                ImageLoader imageLoader = Coil.imageLoader(imageView.getContext());

                // 构建图片加载请求
                ImageRequest.Builder builder = new ImageRequest.Builder(imageView.getContext());
                builder.data(imageUrl);
                builder.target(imageView);
                // The gallery icon shows while loading; no error drawable is given.
                builder.placeholder(android.R.drawable.ic_menu_gallery);
                builder.error((android.graphics.drawable.Drawable) null);
                builder.fallback(android.R.drawable.ic_menu_gallery);

                ImageRequest request = builder.build();
                imageLoader.enqueue(request);
            } else {
                imageView.setImageResource(android.R.drawable.ic_menu_gallery);
            }

            // 隐藏删除按钮
            viewHolder.deleteButton.setVisibility(View.GONE);

            View view = (View) viewHolder.itemView;
            view.setOnClickListener(new DispatchClickListener(viewHolder.adapter,
                    3,
                    playlist));
            break;
        }
        }
    }

    @Override
    public int getItemCount() {
        switch (this.viewType) {
        case 0:
            return this.items.size();
        default:
            return this.items.size();
        }
    }
}
