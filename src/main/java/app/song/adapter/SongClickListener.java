/*
 * Click handler for the buttons of a SongAdapter row. It keeps the song, the row position at bind
 * time and an action code. On click it looks up the matching callback on the adapter and invokes
 * it with the song and position. Callbacks are read from the adapter at click time, not captured
 * when the listener is built.
 */
package app.song.adapter;

import android.view.View;

import com.evvolia.app.model.Song;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SongClickListener implements View.OnClickListener {

   // Selects which adapter callback the click is passed to.
   public final int action;
   public final SongAdapter adapter;
   public final Song song;
   /**
    * Captured at bind time and final, so it is not refreshed if the list changes before the click.
    */
   public final int position;

   public SongClickListener(SongAdapter adapter, Song song, int position, int action) {
      this.action = action;
      this.adapter = adapter;
      this.song = song;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0: {
         Function2<Song, Integer, Unit> onDeleteDownloadClick = this.adapter.onDeleteDownloadClick;
         // Download callbacks may be null, for example when cleared by the defaultsMask
         // constructor, so the click then does nothing.
         if (onDeleteDownloadClick != null) {
            onDeleteDownloadClick.invoke(this.song, this.position);
         }
         return;
      }
      case 1: {
         Function2<Song, Integer, Unit> onDownloadClick = this.adapter.onDownloadClick;
         if (onDownloadClick != null) {
            onDownloadClick.invoke(this.song, this.position);
         }
         return;
      }
      case 2: {
         Function2<Song, Integer, Unit> onFavoriteClick = this.adapter.onFavoriteClick;
         onFavoriteClick.invoke(this.song, this.position);
         return;
      }
      case 3: {
         // No null check here: SongAdapter creates action 3 only when onRemoveClick is non-null.
         this.adapter.onRemoveClick.invoke(this.song, this.position);
         return;
      }
      default: {
         // Handles action 4 and any other code.
         Function2<Song, Integer, Unit> onAddClick = this.adapter.onAddClick;
         if (onAddClick != null) {
            onAddClick.invoke(this.song, this.position);
         }
         return;
      }
      }

   }
}
