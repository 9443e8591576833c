/*
 * Binds the playlists layout, LayoutIds.fragment_playlists, into eight public final fields: three
 * ImageButtons, a RecyclerView, a nested ConstraintLayout and three TextViews. Instances come only
 * from bind, reached directly or through either inflate overload. bind either fills all eight
 * fields or throws, so a returned object never holds a null field.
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

public final class FragmentPlaylistsBinding {
  private final ConstraintLayout rootView;

  public final ImageButton backButton;

  public final ImageButton createButton;

  public final TextView emptyText;

  public final TextView evvoliaTitle;

  public final RecyclerView playlistsRecyclerView;

  public final ImageButton sharedPlaylistButton;

  public final ConstraintLayout titleContainer;

  public final TextView titleText;

  private FragmentPlaylistsBinding(ConstraintLayout rootView,
      ImageButton backButton, ImageButton createButton,
      TextView emptyText, TextView evvoliaTitle,
      RecyclerView playlistsRecyclerView, ImageButton sharedPlaylistButton,
      ConstraintLayout titleContainer, TextView titleText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.createButton = createButton;
    this.emptyText = emptyText;
    this.evvoliaTitle = evvoliaTitle;
    this.playlistsRecyclerView = playlistsRecyclerView;
    this.sharedPlaylistButton = sharedPlaylistButton;
    this.titleContainer = titleContainer;
    this.titleText = titleText;
  }

  public View getRoot() {
    return getRootView();
  }

  /**
   * Same object that getRoot() returns as a plain View, here keeping its ConstraintLayout type for
   * callers that need it.
   */
  public ConstraintLayout getRootView() {
    return rootView;
  }

  public static FragmentPlaylistsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentPlaylistsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.fragment_playlists, parent, false);
    // Attaching here rather than through the inflater keeps root as the layout's own top view; if
    // attachToParent is true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentPlaylistsBinding bind(View rootView) {
    int id;
    // Every lookup writes id first, so the break always carries the ID that failed. With
    // createButton missing, id is ViewIds.createButton after two lookups and the remaining six are
    // skipped.
    missingId: {
      id = ViewIds.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ViewIds.createButton;
      ImageButton createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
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

      id = ViewIds.playlistsRecyclerView;
      RecyclerView playlistsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (playlistsRecyclerView == null) {
        break missingId;
      }

      id = ViewIds.sharedPlaylistButton;
      ImageButton sharedPlaylistButton = ViewBindings.findChildViewById(rootView, id);
      if (sharedPlaylistButton == null) {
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

      // The cast relies on the layout's root being a ConstraintLayout; another root type throws
      // ClassCastException here even though every child was found.
      return new FragmentPlaylistsBinding((ConstraintLayout) rootView, backButton, createButton,
          emptyText, evvoliaTitle, playlistsRecyclerView, sharedPlaylistButton, titleContainer,
          titleText);
    }
    // getResourceName yields the full name, in package:type/entry form, and the exception carries
    // it in its message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
