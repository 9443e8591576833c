/*
 * Binds the search layout, LayoutIds.fragment_search, to seven required views: an EditText, a
 * Button, a LinearLayout, a RecyclerView and three TextViews. inflate builds the view tree, and
 * bind resolves each ID once, in field order. bind returns a holder whose fields are all non-null,
 * or throws a NullPointerException that names the first missing ID.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FragmentSearchBinding {
  /**
   * Root of the inflated tree, set only by bind after casting; getRoot and getRootView both return
   * it.
   */
  private final ConstraintLayout rootView;

  public final TextView emptyText;

  public final TextView evvoliaTitle;

  public final TextView loadingText;

  public final Button searchButton;

  public final LinearLayout searchContainer;

  public final EditText searchEditText;

  public final RecyclerView songsRecyclerView;

  private FragmentSearchBinding(ConstraintLayout rootView, TextView emptyText,
      TextView evvoliaTitle, TextView loadingText, Button searchButton,
      LinearLayout searchContainer, EditText searchEditText,
      RecyclerView songsRecyclerView) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.evvoliaTitle = evvoliaTitle;
    this.loadingText = loadingText;
    this.searchButton = searchButton;
    this.searchContainer = searchContainer;
    this.searchEditText = searchEditText;
    this.songsRecyclerView = songsRecyclerView;
  }

  public View getRoot() {
    return getRootView();
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }

  public static FragmentSearchBinding inflate(LayoutInflater inflater) {
    // Null parent and no attach: the root gets no LayoutParams from a parent, and the caller must
    // add it to a container.
    return inflate(inflater, null, false);
  }

  public static FragmentSearchBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies the LayoutParams type for the root; the attach, if
    // requested, follows separately so bind always gets the inflated root.
    View root = inflater.inflate(LayoutIds.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSearchBinding bind(View rootView) {
    int id;
    // id is set before each findChildViewById call, so on break it still holds the lookup that
    // returned null. With searchButton missing, emptyText, evvoliaTitle and loadingText succeed
    // and id ends as ViewIds.searchButton.
    missingId: {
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

      id = ViewIds.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = ViewIds.searchButton;
      Button searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = ViewIds.searchContainer;
      LinearLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = ViewIds.searchEditText;
      EditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = ViewIds.songsRecyclerView;
      RecyclerView songsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (songsRecyclerView == null) {
        break missingId;
      }

      return new FragmentSearchBinding((ConstraintLayout) rootView, emptyText, evvoliaTitle,
          loadingText, searchButton, searchContainer, searchEditText, songsRecyclerView);
    }
    // Not reached when all seven lookups succeed, since the block returns first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
