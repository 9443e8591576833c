/*
 * Binds the item_playlist layout, rooted at a LinearLayout, to an image button, a cover image and
 * three text views. inflate builds the tree and calls bind. bind either returns a binding whose
 * fields are all set or throws for the first child it cannot find.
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
 * Holds references only; it does not listen to or change the views it wraps.
 */
public final class ItemPlaylistBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final ImageButton deleteButton;

  @NonNull public final ImageView playlistCover;

  @NonNull public final TextView playlistDescription;

  @NonNull public final TextView playlistInfo;

  @NonNull public final TextView playlistName;

  /**
   * Takes the views exactly as bind found them; nothing here checks for null.
   */
  private ItemPlaylistBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton deleteButton, @NonNull ImageView playlistCover,
      @NonNull TextView playlistDescription, @NonNull TextView playlistInfo,
      @NonNull TextView playlistName) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.playlistCover = playlistCover;
    this.playlistDescription = playlistDescription;
    this.playlistInfo = playlistInfo;
    this.playlistName = playlistName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent informs the root's layout params during inflation, but attachment is done by
    // addView. That call requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutIds.item_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are searched below the root, not on the root itself. If deleteButton is absent, the
   * search stops at the first check and none of the other four ids are looked up.
   */
  @NonNull
  public static ItemPlaylistBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.deleteButton;
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = ViewIds.playlistCover;
      ImageView playlistCover = ViewBindings.findChildViewById(rootView, id);
      if (playlistCover == null) {
        break missingId;
      }

      id = ViewIds.playlistDescription;
      TextView playlistDescription = ViewBindings.findChildViewById(rootView, id);
      if (playlistDescription == null) {
        break missingId;
      }

      id = ViewIds.playlistInfo;
      TextView playlistInfo = ViewBindings.findChildViewById(rootView, id);
      if (playlistInfo == null) {
        break missingId;
      }

      id = ViewIds.playlistName;
      TextView playlistName = ViewBindings.findChildViewById(rootView, id);
      if (playlistName == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new ItemPlaylistBinding((LinearLayout) rootView, deleteButton, playlistCover,
          playlistDescription, playlistInfo, playlistName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
