/*
 * Displays a list of songs recommended by users, one row per song with name, artist, recommender
 * and cover. Each bind either loads the stored cover URL with Coil or, when the URL is missing or
 * fails to load, starts a background cover search through fetchCover. The loadingCovers set is
 * shared by all binds on this adapter and is safe for concurrent use; it keeps each song id to a
 * single search thread while the id stays in the set. Row clicks and remove-button clicks both go
 * to SharedSongClickListener, which gets the adapter and the song.
 */
package app.song.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvolia.app.api.AuthApi;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import app.ui.LayoutIds;
import app.ui.RemoveRecommendationHandler;
import app.ui.SharedSongHandler;
import androidx.recyclerview.widget.RecyclerView;
import coil.Coil;
import coil.ImageLoader;
import coil.request.ErrorResult;
import coil.request.ImageRequest;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SharedSongAdapter extends RecyclerView.Adapter<SharedSongViewHolder> {

   /**
    * Backing list read by position; its size is the item count, so it must not be null.
    */
   public final ArrayList<AuthApi.SharedSong> sharedSongs;
   /**
    * Compared with each song's user_id to decide whether that row's remove button shows.
    */
   public final String currentUserId;
   public final SharedSongHandler clickHandler;
   public final RemoveRecommendationHandler menuHandler;
   /**
    * Song ids whose cover search has started; add() returning false is what stops a second search
    * for the same id.
    */
   public final ConcurrentHashMap.KeySetView<String, Boolean> loadingCovers;

   public SharedSongAdapter(ArrayList sharedSongs, String currentUserId,
      SharedSongHandler clickHandler, RemoveRecommendationHandler menuHandler) {
      super();
      Intrinsics.checkNotNullParameter(currentUserId, "currentUserId");
      this.sharedSongs = sharedSongs;
      this.currentUserId = currentUserId;
      this.clickHandler = clickHandler;
      this.menuHandler = menuHandler;
      this.loadingCovers = ConcurrentHashMap.newKeySet();
   }

   // Searches for a cover in the background, once per song.
   public static final void fetchCover(SharedSongAdapter adapter, AuthApi.SharedSong song, ImageView imageView) {
      if (adapter.loadingCovers.add(song.getSong_id())) {
         // A null artist leaves a trailing space that trim removes, so a song named "Song" with no
         // artist searches for "Song".
         String keyword = StringsKt.trim(song.getSong_name() + " " + (song.getSong_artist() != null ? song.getSong_artist() : "")).toString();
         (new Thread(new SharedCoverSearchTask(song, imageView, keyword))).start();
      }

   }

   @Override
   public int getItemCount() {
      return this.sharedSongs.size();
   }

   @Override
   public void onBindViewHolder(SharedSongViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      AuthApi.SharedSong song = this.sharedSongs.get(position);
      View removeButton = holder.removeButton;
      ImageView coverImage = holder.coverImage;
      SharedSongAdapter adapter = holder.adapter;
      holder.nameText.setText(song.getSong_name());
      TextView artistText = holder.artistText;
      String artist = song.getSong_artist();
      // A null artist shows a fixed placeholder text instead.
      artistText.setText(artist == null ? "\u672a\u77e5\u827a\u672f\u5bb6" : artist);
      holder.contributorText.setText("\u63a8\u8350\u4eba: " + song.getUsername());
      String coverUrl = song.getSong_cover();
      // A null or empty URL skips Coil and goes straight to the placeholder and background search
      // below.
      if (coverUrl != null && coverUrl.length() != 0) {
         ImageLoader imageLoader = Coil.imageLoader(coverImage.getContext());
         ImageRequest.Builder requestBuilder = new ImageRequest.Builder(coverImage.getContext());
         requestBuilder.data(coverUrl);
         requestBuilder.target(coverImage);
         requestBuilder.placeholder(android.R.drawable.ic_menu_gallery);
         requestBuilder.error((android.graphics.drawable.Drawable) null);
         requestBuilder.fallback(android.R.drawable.ic_menu_gallery);
         // A cover that fails to load starts the same background search as a missing one.
         requestBuilder.listener(new ImageRequest.Listener() {
            @Override
            public void onError(ImageRequest request, ErrorResult result) {
               coverImage.setTag(song.getSong_id());
               fetchCover(adapter, song, coverImage);
            }
         });
         imageLoader.enqueue(requestBuilder.build());
      } else {
         coverImage.setImageResource(android.R.drawable.ic_menu_gallery);
         coverImage.setTag(song.getSong_id());
         fetchCover(adapter, song, coverImage);
      }

      // Only the user who recommended the song sees its remove button; currentUserId is checked
      // non-null in the constructor, so a null user_id never matches.
      boolean canRemove = Intrinsics.areEqual(song.getUser_id(), adapter.currentUserId);
      removeButton.setVisibility(canRemove ? View.VISIBLE : View.GONE);
      // Code 0 marks a row click and code 1 a remove click on the same listener type.
      holder.itemView.setOnClickListener(new SharedSongClickListener(adapter, song, 0));
      removeButton.setOnClickListener(new SharedSongClickListener(adapter, song, 1));
   }

   @Override
   public SharedSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      // attachToRoot is false because RecyclerView attaches the row itself.
      View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_shared_song, parent, false);
      Intrinsics.checkNotNull(itemView);
      return new SharedSongViewHolder(this, itemView);
   }
}
