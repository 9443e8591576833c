/*
 * Holds typed references to the nine child views that the cache-manager layout must contain, so
 * callers use fields instead of ID lookups. Both inflate overloads build the tree from
 * LayoutIds.fragment_cache_manager and pass its root to bind. bind is the only caller of the
 * private constructor and fills every field once. A layout missing any of those IDs makes bind
 * throw rather than return a partly filled object.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FragmentCacheManagerBinding {
  /**
   * bind casts the root it receives to ConstraintLayout, so a layout with a different root type
   * fails with ClassCastException.
   */
  private final ConstraintLayout rootView;

  public final ImageView backButton;

  public final RecyclerView cacheRecyclerView;

  public final Button clearButton;

  public final TextView emptyText;

  public final TextView evvoliaTitle;

  public final TextView selectAllButton;

  public final TextView title;

  public final Toolbar toolbar;

  public final TextView totalSizeText;

  private FragmentCacheManagerBinding(ConstraintLayout rootView,
      ImageView backButton, RecyclerView cacheRecyclerView,
      Button clearButton, TextView emptyText, TextView evvoliaTitle,
      TextView selectAllButton, TextView title, Toolbar toolbar,
      TextView totalSizeText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.cacheRecyclerView = cacheRecyclerView;
    this.clearButton = clearButton;
    this.emptyText = emptyText;
    this.evvoliaTitle = evvoliaTitle;
    this.selectAllButton = selectAllButton;
    this.title = title;
    this.toolbar = toolbar;
    this.totalSizeText = totalSizeText;
  }

  public View getRoot() {
    return getRootView();
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }

  public static FragmentCacheManagerBinding inflate(LayoutInflater inflater) {
    // With a null parent, the inflater creates no LayoutParams from the root's layout_*
    // attributes; a container that adds this root later gives it default ones.
    return inflate(inflater, null, false);
  }

  public static FragmentCacheManagerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent lets the root's layout_* attributes become LayoutParams of the parent's type,
    // while attaching is left to the next step; attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(LayoutIds.fragment_cache_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentCacheManagerBinding bind(View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the first missing view.
    // With clearButton and emptyText both absent, the third lookup breaks and only clearButton is
    // reported.
    missingId: {
      id = ViewIds.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ViewIds.cacheRecyclerView;
      RecyclerView cacheRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (cacheRecyclerView == null) {
        break missingId;
      }

      id = ViewIds.clearButton;
      Button clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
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

      id = ViewIds.selectAllButton;
      TextView selectAllButton = ViewBindings.findChildViewById(rootView, id);
      if (selectAllButton == null) {
        break missingId;
      }

      id = ViewIds.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = ViewIds.totalSizeText;
      TextView totalSizeText = ViewBindings.findChildViewById(rootView, id);
      if (totalSizeText == null) {
        break missingId;
      }

      return new FragmentCacheManagerBinding((ConstraintLayout) rootView, backButton,
          cacheRecyclerView, clearButton, emptyText, evvoliaTitle, selectAllButton, title, toolbar,
          totalSizeText);
    }
    // This is reached only through a break, and the message carries the resource name rather than
    // the bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
