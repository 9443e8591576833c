/*
 * Binds the favorites layout, LayoutIds.fragment_favorites, to eight typed fields: a RecyclerView,
 * three ImageButtons, a nested title container and three TextViews. inflate creates the tree and
 * delegates to bind. bind resolves each required ID in turn and calls the private constructor only
 * when all eight are present; otherwise it throws with the name of the missing ID.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FragmentFavoritesBinding {
  private final ConstraintLayout rootView;

  public final ImageButton backButton;

  public final TextView emptyText;

  public final TextView evvoliaTitle;

  public final RecyclerView favoritesRecyclerView;

  public final ImageButton playlistButton;

  public final ImageButton refreshButton;

  /**
   * Found below the root by ID, unlike rootView, which is the inflated root itself.
   */
  public final ConstraintLayout titleContainer;

  public final TextView titleText;

  private FragmentFavoritesBinding(ConstraintLayout rootView,
      ImageButton backButton, TextView emptyText, TextView evvoliaTitle,
      RecyclerView favoritesRecyclerView, ImageButton playlistButton,
      ImageButton refreshButton, ConstraintLayout titleContainer,
      TextView titleText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.emptyText = emptyText;
    this.evvoliaTitle = evvoliaTitle;
    this.favoritesRecyclerView = favoritesRecyclerView;
    this.playlistButton = playlistButton;
    this.refreshButton = refreshButton;
    this.titleContainer = titleContainer;
    this.titleText = titleText;
  }

  public View getRoot() {
    return getRootView();
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }

  public static FragmentFavoritesBinding inflate(LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attach; the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  public static FragmentFavoritesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflater returns the layout's own root, which bind needs;
    // with true it would return the parent instead.
    View root = inflater.inflate(LayoutIds.fragment_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentFavoritesBinding bind(View rootView) {
    int id;
    // Lookups run in field order and stop at the first null. If refreshButton is absent, the first
    // five succeed, the sixth breaks with id equal to ViewIds.refreshButton, and titleContainer
    // and titleText are never looked up.
    missingId: {
      id = ViewIds.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ViewIds.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = ViewIds.evvoliaTitle;
      TextView evvoliaTitle = ViewBindings.findChildViewById(rootView, id);
      if (evvoliaTitle == null) {
        break missingId;
      }

      id = ViewIds.favoritesRecyclerView;
      RecyclerView favoritesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (favoritesRecyclerView == null) {
        break missingId;
      }

      id = ViewIds.playlistButton;
      ImageButton playlistButton = ViewBindings.findChildViewById(rootView, id);
      if (playlistButton == null) {
        break missingId;
      }

      id = ViewIds.refreshButton;
      ImageButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = ViewIds.titleContainer;
      ConstraintLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Every reference is non-null at this point because each lookup above breaks out on null.
      return new FragmentFavoritesBinding((ConstraintLayout) rootView, backButton, emptyText,
          evvoliaTitle, favoritesRecyclerView, playlistButton, refreshButton, titleContainer,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
