/*
 * View binding for the profile layout: inflate builds the view tree and hands it to bind, which
 * looks up the fragmentContainer child and wraps both views in one object. getRoot and getRootView
 * return the same root FrameLayout.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * Binding for the profile layout: a FrameLayout root holding a single FrameLayout container.
 */
public final class FragmentProfileBinding {
  private final FrameLayout rootView;

  public final FrameLayout fragmentContainer;

  private FragmentProfileBinding(FrameLayout rootView,
      FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  public View getRoot() {
    return getRootView();
  }

  public FrameLayout getRootView() {
    return rootView;
  }

  public static FragmentProfileBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentProfileBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is added by hand so that bind gets the inflated view rather than parent. parent
    // must be non-null if attachToParent is true.
    View root = inflater.inflate(LayoutIds.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentProfileBinding bind(View rootView) {
    int id;
    // id is set before the lookup so that, when a failed lookup breaks out of the labelled block,
    // the code after the block can name the missing view.
    missingId: {
      id = ViewIds.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new FragmentProfileBinding((FrameLayout) rootView, fragmentContainer);
    }
    // getResourceName turns the numeric id into its full resource name for the message, so the
    // exception says which view the inflated layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
