/*
 * Binds the shared-playlist layout, LayoutIds.fragment_shared_playlist, into eleven required
 * views, including a SwipeRefreshLayout, a ProgressBar, a RecyclerView and a nested
 * ConstraintLayout. Each inflate overload creates the tree and passes its root to bind. bind
 * resolves the eleven IDs in field order and constructs the holder only when all are found, so
 * each public field is non-null for the life of the object.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FragmentSharedPlaylistBinding {
  /**
   * The inflated root after bind's cast; a root of any type other than ConstraintLayout makes bind
   * throw ClassCastException.
   */
  private final ConstraintLayout rootView;

  public final ImageButton addSharedSongButton;

  public final ImageButton backButton;

  public final TextView emptyText;

  public final TextView evvoliaTitle;

  public final ProgressBar progressBar;

  public final TextView quotaText;

  public final ImageButton refreshButton;

  public final RecyclerView sharedSongsRecyclerView;

  /**
   * Looked up by ID like the others; the lookup searches below the root, so this is a descendant
   * of rootView rather than the root itself.
   */
  public final SwipeRefreshLayout swipeRefreshLayout;

  public final ConstraintLayout titleContainer;

  public final TextView titleText;

  private FragmentSharedPlaylistBinding(ConstraintLayout rootView,
      ImageButton addSharedSongButton, ImageButton backButton,
      TextView emptyText, TextView evvoliaTitle, ProgressBar progressBar,
      TextView quotaText, ImageButton refreshButton,
      RecyclerView sharedSongsRecyclerView, SwipeRefreshLayout swipeRefreshLayout,
      ConstraintLayout titleContainer, TextView titleText) {
    this.rootView = rootView;
    this.addSharedSongButton = addSharedSongButton;
    this.backButton = backButton;
    this.emptyText = emptyText;
    this.evvoliaTitle = evvoliaTitle;
    this.progressBar = progressBar;
    this.quotaText = quotaText;
    this.refreshButton = refreshButton;
    this.sharedSongsRecyclerView = sharedSongsRecyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.titleContainer = titleContainer;
    this.titleText = titleText;
  }

  public View getRoot() {
    return getRootView();
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }

  public static FragmentSharedPlaylistBinding inflate(LayoutInflater inflater) {
    // Inflates without a parent or attach, so adding getRoot() to a container is left to the
    // caller.
    return inflate(inflater, null, false);
  }

  public static FragmentSharedPlaylistBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false yields LayoutParams for the parent's type while still
    // returning the layout root; true would make the inflater return the parent instead.
    View root = inflater.inflate(LayoutIds.fragment_shared_playlist, parent, false);
    // A null parent here with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSharedPlaylistBinding bind(View rootView) {
    int id;
    // There are eleven lookups, each preceded by setting id, so a break reports the first missing
    // view in this order. If progressBar and titleText are both absent, the fifth lookup breaks
    // and the exception names only progressBar.
    missingId: {
      id = ViewIds.addSharedSongButton;
      ImageButton addSharedSongButton = ViewBindings.findChildViewById(rootView, id);
      if (addSharedSongButton == null) {
        break missingId;
      }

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

      id = ViewIds.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.quotaText;
      TextView quotaText = ViewBindings.findChildViewById(rootView, id);
      if (quotaText == null) {
        break missingId;
      }

      id = ViewIds.refreshButton;
      ImageButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = ViewIds.sharedSongsRecyclerView;
      RecyclerView sharedSongsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (sharedSongsRecyclerView == null) {
        break missingId;
      }

      id = ViewIds.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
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

      // All eleven references are non-null here, since any null lookup would have broken out of
      // the block earlier.
      return new FragmentSharedPlaylistBinding((ConstraintLayout) rootView, addSharedSongButton,
          backButton, emptyText, evvoliaTitle, progressBar, quotaText, refreshButton,
          sharedSongsRecyclerView, swipeRefreshLayout, titleContainer, titleText);
    }
    // Turns the ID into its resource name, so the message shows a readable name rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
