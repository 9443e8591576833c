/*
 * Binds the item_shared_song layout, a LinearLayout root holding an image button, a cover image
 * and three text views. Callers inflate it or pass an existing tree to bind. bind looks the
 * children up one by one and only builds the binding when all five are present.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * Each public field is final and non-null because the sole creation path, bind, throws before
 * construction if a child is absent.
 */
public final class ItemSharedSongBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final TextView contributorText;

  @NonNull public final ImageButton removeButton;

  @NonNull public final TextView songArtist;

  @NonNull public final ImageView songCover;

  @NonNull public final TextView songName;

  private ItemSharedSongBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contributorText, @NonNull ImageButton removeButton,
      @NonNull TextView songArtist, @NonNull ImageView songCover, @NonNull TextView songName) {
    this.rootView = rootView;
    this.contributorText = contributorText;
    this.removeButton = removeButton;
    this.songArtist = songArtist;
    this.songCover = songCover;
    this.songName = songName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSharedSongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSharedSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is split from inflation: the inflater gets parent only for layout params. addView
    // runs when attachToParent is true and throws NullPointerException if parent is null.
    View root = inflater.inflate(LayoutIds.item_shared_song, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * contributorText is checked first, so a layout missing both it and songName reports
   * contributorText. A view with the right id but another class, such as a non-ImageButton at
   * removeButton, throws ClassCastException instead.
   */
  @NonNull
  public static ItemSharedSongBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.contributorText;
      TextView contributorText = ViewBindings.findChildViewById(rootView, id);
      if (contributorText == null) {
        break missingId;
      }

      id = ViewIds.removeButton;
      ImageButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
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

      return new ItemSharedSongBinding((LinearLayout) rootView, contributorText, removeButton,
          songArtist, songCover, songName);
    }
    // Reached only by break, with id holding the absent view; the name lookup itself throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
