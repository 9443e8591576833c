/*
 * Binds the music-player layout: a FrameLayout root holding a grant-permission button, an overlay
 * LinearLayout and two included pages, currentPage and previewPage, each wrapped in its own
 * PlayerPageContentBinding. bind finds each child by ID in field order. For the two pages, it
 * binds the found view as a nested binding before continuing, so callers reach page views through
 * currentPage and previewPage.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class FragmentMusicPlayerBinding {
  private final FrameLayout rootView;

  public final Button btnGrantPermission;

  public final PlayerPageContentBinding currentPage;

  public final LinearLayout permissionMissingOverlay;

  public final PlayerPageContentBinding previewPage;

  private FragmentMusicPlayerBinding(FrameLayout rootView,
      Button btnGrantPermission, PlayerPageContentBinding currentPage,
      LinearLayout permissionMissingOverlay,
      PlayerPageContentBinding previewPage) {
    this.rootView = rootView;
    this.btnGrantPermission = btnGrantPermission;
    this.currentPage = currentPage;
    this.permissionMissingOverlay = permissionMissingOverlay;
    this.previewPage = previewPage;
  }

  public View getRoot() {
    return getRootView();
  }

  public FrameLayout getRootView() {
    return rootView;
  }

  public static FragmentMusicPlayerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentMusicPlayerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.fragment_music_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentMusicPlayerBinding bind(View rootView) {
    // Shared scratch slot for the two page roots; it can be reused because each page view is only
    // passed on to the nested bind, never stored.
    View view;
    int id;
    missingId: {
      id = ViewIds.btnGrantPermission;
      Button btnGrantPermission = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantPermission == null) {
        break missingId;
      }

      id = ViewIds.currentPage;
      view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }
      // Binding happens right after the lookup, so any exception from the nested bind propagates
      // from here before permissionMissingOverlay is looked up.
      PlayerPageContentBinding currentPage = PlayerPageContentBinding.bind(view);

      id = ViewIds.permissionMissingOverlay;
      LinearLayout permissionMissingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (permissionMissingOverlay == null) {
        break missingId;
      }

      id = ViewIds.previewPage;
      view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }
      PlayerPageContentBinding previewPage = PlayerPageContentBinding.bind(view);

      return new FragmentMusicPlayerBinding((FrameLayout) rootView, btnGrantPermission, currentPage,
          permissionMissingOverlay, previewPage);
    }
    // This line reports only IDs looked up in this method, such as ViewIds.previewPage, and is
    // reached only through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
