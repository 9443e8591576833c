package app.song.adapter;

import android.view.View;

import com.evvolia.app.model.Song;

import functions.ScopeAction;
import runtime.LambdaBase;

/**
 * One listener class serves every row button of SongAdapter. The action value picks the callback.
 */
public final class SongClickListener implements View.OnClickListener {

   // Selects which adapter callback the click is passed to.
   public final int action;
   public final SongAdapter adapter;
   public final Song song;
   /**
    * The position is fixed at bind time. If the list changes without a rebind, the callback
    * receives the old position.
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
         ScopeAction onDeleteDownloadClick = this.adapter.onDeleteDownloadClick;
         if (onDeleteDownloadClick != null) {
            onDeleteDownloadClick.invoke(this.song, this.position);
         }
         return;
      }
      case 1: {
         ScopeAction onDownloadClick = this.adapter.onDownloadClick;
         if (onDownloadClick != null) {
            onDownloadClick.invoke(this.song, this.position);
         }
         return;
      }
      case 2: {
         LambdaBase onFavoriteClick = this.adapter.onFavoriteClick;
         Integer boxedPosition = this.position;
         ((ScopeAction) onFavoriteClick).invoke(this.song, boxedPosition);
         return;
      }
      // This action is only bound when onRemoveClick is non-null, which SongAdapter checks first.
      case 3: {
         this.adapter.onRemoveClick.invoke(this.song, this.position);
         return;
      }
      // Every other value, including 4 from the add button, calls onAddClick.
      default: {
         ScopeAction onAddClick = this.adapter.onAddClick;
         if (onAddClick != null) {
            onAddClick.invoke(this.song, this.position);
         }
         return;
      }
      }

   }
}
