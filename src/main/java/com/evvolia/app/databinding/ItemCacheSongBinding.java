/*
 * Binds the item_cache_song layout, rooted at a ConstraintLayout, to five typed child views.
 * inflate creates the tree and forwards the root to bind, which checks each child in turn and
 * either builds the binding or throws, naming the first absent id.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * Every field is fixed at construction and never null, because bind refuses to build an instance
 * with a missing child.
 */
public final class ItemCacheSongBinding {

  @NonNull private final ConstraintLayout rootView;

  @NonNull public final TextView artistTextView;

  @NonNull public final CheckBox checkBox;

  @NonNull public final ImageView coverImageView;

  @NonNull public final TextView sizeTextView;

  @NonNull public final TextView songNameTextView;

  private ItemCacheSongBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView artistTextView, @NonNull CheckBox checkBox,
      @NonNull ImageView coverImageView, @NonNull TextView sizeTextView,
      @NonNull TextView songNameTextView) {
    this.rootView = rootView;
    this.artistTextView = artistTextView;
    this.checkBox = checkBox;
    this.coverImageView = coverImageView;
    this.sizeTextView = sizeTextView;
    this.songNameTextView = songNameTextView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCacheSongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCacheSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only to size the root's layout params, and attaching
    // happens below. With attachToParent true, a null parent makes addView throw
    // NullPointerException.
    View root = inflater.inflate(LayoutIds.item_cache_song, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups cover the root's descendants in the order written. If checkBox and sizeTextView are
   * both absent, the search stops at checkBox and only that id is reported.
   */
  @NonNull
  public static ItemCacheSongBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.artistTextView;
      TextView artistTextView = ViewBindings.findChildViewById(rootView, id);
      if (artistTextView == null) {
        break missingId;
      }

      id = ViewIds.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = ViewIds.coverImageView;
      ImageView coverImageView = ViewBindings.findChildViewById(rootView, id);
      if (coverImageView == null) {
        break missingId;
      }

      id = ViewIds.sizeTextView;
      TextView sizeTextView = ViewBindings.findChildViewById(rootView, id);
      if (sizeTextView == null) {
        break missingId;
      }

      id = ViewIds.songNameTextView;
      TextView songNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (songNameTextView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the passed root is not a ConstraintLayout.
      return new ItemCacheSongBinding((ConstraintLayout) rootView, artistTextView, checkBox,
          coverImageView, sizeTextView, songNameTextView);
    }
    // Only reachable by break; the numeric id becomes a readable resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
