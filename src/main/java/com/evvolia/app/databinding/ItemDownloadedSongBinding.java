/*
 * Wraps the item_downloaded_song layout in a binding that holds its LinearLayout root and five
 * child views: a check box, a cover image and three text views. Construction goes through bind,
 * reached either directly or from inflate. It fails with an exception rather than yielding a
 * binding with null fields.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class ItemDownloadedSongBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final CheckBox checkBox;

  @NonNull public final TextView songArtist;

  @NonNull public final ImageView songCover;

  @NonNull public final TextView songName;

  @NonNull public final TextView songSize;

  /**
   * Private, so the only way to obtain an instance is bind, which has verified every argument.
   */
  private ItemDownloadedSongBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox,
      @NonNull TextView songArtist, @NonNull ImageView songCover, @NonNull TextView songName,
      @NonNull TextView songSize) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.songArtist = songArtist;
    this.songCover = songCover;
    this.songName = songName;
    this.songSize = songSize;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment, so the returned root is not part of
   * any view tree yet.
   */
  @NonNull
  public static ItemDownloadedSongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadedSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left out of the inflate call and done by addView, which throws
    // NullPointerException when attachToParent is true and parent is null.
    View root = inflater.inflate(LayoutIds.item_downloaded_song, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Suppose a view is found but its class does not match the declared local type, such as a
   * non-CheckBox under the checkBox id. Then the assignment throws ClassCastException instead of
   * the missing-view exception.
   */
  @NonNull
  public static ItemDownloadedSongBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = ViewIds.songArtist;
      TextView songArtist = ViewBindings.findChildViewById(rootView, id);
      if (songArtist == null) {
        break missingId;
      }

      id = ViewIds.songCover;
      ImageView songCover = ViewBindings.findChildViewById(rootView, id);
      if (songCover == null) {
        break missingId;
      }

      id = ViewIds.songName;
      TextView songName = ViewBindings.findChildViewById(rootView, id);
      if (songName == null) {
        break missingId;
      }

      id = ViewIds.songSize;
      TextView songSize = ViewBindings.findChildViewById(rootView, id);
      if (songSize == null) {
        break missingId;
      }

      // The root cast needs rootView to be a LinearLayout, or it throws ClassCastException.
      return new ItemDownloadedSongBinding((LinearLayout) rootView, checkBox, songArtist, songCover,
          songName, songSize);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
