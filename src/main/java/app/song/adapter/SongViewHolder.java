/*
 * Holds the views of one song row, found once by id when the holder is created so that each bind
 * in SongAdapter reuses them. It also keeps the owning adapter, which the bind code reads its
 * callbacks and flags from.
 */
package app.song.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ViewIds;

public final class SongViewHolder extends RecyclerView.ViewHolder {

   /**
    * Bind code reads the callbacks, loadingCovers and showTtmlBadge through this reference.
    */
   public final SongAdapter adapter;
   public final TextView indexText;
   public final ImageView coverImage;
   public final TextView nameText;
   public final TextView artistText;
   public final ImageButton favoriteButton;
   public final ImageButton addButton;
   public final ImageButton downloadButton;
   public final TextView ttmlBadge;

   public SongViewHolder(SongAdapter adapter, View view) {
      super(view);
      this.adapter = adapter;
      indexText = (TextView)view.findViewById(ViewIds.songIndex);
      coverImage = (ImageView)view.findViewById(ViewIds.songCover);
      nameText = (TextView)view.findViewById(ViewIds.songName);
      artistText = (TextView)view.findViewById(ViewIds.songArtist);
      // Looked up only; the holder keeps no reference to it.
      ImageView playIcon = (ImageView)view.findViewById(ViewIds.playIcon);
      favoriteButton = (ImageButton)view.findViewById(ViewIds.favoriteButton);
      addButton = (ImageButton)view.findViewById(ViewIds.addToPlaylistButton);
      // May be absent from the layout.
      downloadButton = (ImageButton)view.findViewById(ViewIds.downloadButton);
      // Read on every bind without a null check, so the row layout must contain this view.
      ttmlBadge = (TextView)view.findViewById(ViewIds.ttmlBadge);
   }
}
