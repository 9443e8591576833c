package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvolia.app.model.Playlist;
import com.evvolia.app.model.Song;

import app.song.adapter.PlaylistRowViewHolder;
import l3.Adapter;
import l3.ViewHolder;
import m6.Intrinsics;
import m6.Lambda;
import x3.ImageLoader;

import java.util.ArrayList;

/**
 * 歌曲/歌单列表适配器
 */
public final class SongListAdapter extends Adapter {
    /**
     * viewType fixes one layout for every row. The viewType argument of onCreateViewHolder is
     * ignored.
     */
    public final Lambda onItemClick;

    public final int viewType;
    /**
     * Must hold Song objects when viewType is 0 and Playlist objects otherwise, or the casts in
     * onBindViewHolder fail.
     */
    public final ArrayList items;

    public SongListAdapter(ArrayList items, Lambda onItemClick, int viewType) {
        super();
        this.viewType = viewType;
        this.items = items;
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.viewType) {
        case 0: {
            Intrinsics.f(parent, "parent");
            View itemView = (View) LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_song_select,
                    parent,
                    false);
            Intrinsics.c(itemView);

            SelectSongViewHolder holder = new SelectSongViewHolder(this, itemView);
            return (SelectSongViewHolder) holder;
        }
        default: {
            Intrinsics.f(parent, "parent");
            View itemView = (View) LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_playlist,
                    parent,
                    false);
            Intrinsics.c(itemView);

            PlaylistRowViewHolder holder = new PlaylistRowViewHolder(this, itemView);
            return (PlaylistRowViewHolder) holder;
        }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (this.viewType) {
        case 0: {
            SelectSongViewHolder viewHolder = (SelectSongViewHolder) holder;

            Intrinsics.f(viewHolder, "holder");
            Song song = (Song) this.items.get(position);

            // 手动绑定 item_song_select.xml 中的视图
            ImageView imageView = (ImageView) viewHolder.coverView;
            Intrinsics.f(song, "song");

            viewHolder.nameView.setText(song.getName());
            viewHolder.artistView.setText(song.getArtist());
            // An empty cover sets the placeholder directly, so a recycled row does not keep the
            // previous item's image.
            if (song.getCover().length() > 0) {
                String imageUrl = song.getCover();
                ImageLoader imageLoader = x3.a_2.a(imageView.getContext());

                String url = imageUrl;

                // 构建图片加载请求
                i4.g builder = new i4.g(imageView.getContext());
                builder.c = url;
                builder.c(imageView);

                i4.i_2 request = builder.a();
                ((x3.k_2) imageLoader).b(request);
            } else {
                imageView.setImageResource(android.R.drawable.ic_menu_gallery);
            }

            View view = (View) viewHolder.itemView;
            // The click carries this row's song, so a recycled holder always reports the item it
            // was last bound to.
            view.setOnClickListener(new DispatchClickListener(viewHolder.adapter,
                    1,
                    song));
            break;
        }
        default: {
            PlaylistRowViewHolder viewHolder = (PlaylistRowViewHolder) holder;

            Intrinsics.f(viewHolder, "holder");
            Playlist playlist = (Playlist) this.items.get(position);

            // 手动绑定 item_playlist.xml 中的视图
            ImageView imageView = (ImageView) viewHolder.coverImage;
            Intrinsics.f(playlist, "playlist");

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
                ImageLoader imageLoader = x3.a_2.a(imageView.getContext());

                String url = imageUrl;

                // 构建图片加载请求
                i4.g builder = new i4.g(imageView.getContext());
                builder.c = url;
                builder.c(imageView);
                // The placeholder is also set for the error case, so a failed load still replaces
                // any old image.
                builder.n = android.R.drawable.ic_menu_gallery;
                builder.o = null;
                builder.b(android.R.drawable.ic_menu_gallery);

                i4.i_2 request = builder.a();
                ((x3.k_2) imageLoader).b(request);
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
