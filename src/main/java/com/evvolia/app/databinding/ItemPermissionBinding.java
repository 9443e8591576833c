/*
 * Binds the item_permission layout, a LinearLayout root with six TextView children; the three btn
 * ids are bound as TextView, not Button. inflate creates the tree and hands its root to bind. bind
 * verifies each child before constructing the binding, and otherwise throws with the missing id's
 * resource name.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class ItemPermissionBinding {

  @NonNull private final LinearLayout rootView;

  /**
   * Bound with the TextView type, so any TextView subclass under this id, Button included,
   * satisfies the lookup.
   */
  @NonNull public final TextView btnGrant;

  @NonNull public final TextView btnSettings;

  @NonNull public final TextView btnSkip;

  @NonNull public final TextView tvPermName;

  @NonNull public final TextView tvPermPurpose;

  @NonNull public final TextView tvPermanentDenied;

  private ItemPermissionBinding(@NonNull LinearLayout rootView, @NonNull TextView btnGrant,
      @NonNull TextView btnSettings, @NonNull TextView btnSkip, @NonNull TextView tvPermName,
      @NonNull TextView tvPermPurpose, @NonNull TextView tvPermanentDenied) {
    this.rootView = rootView;
    this.btnGrant = btnGrant;
    this.btnSettings = btnSettings;
    this.btnSkip = btnSkip;
    this.tvPermName = tvPermName;
    this.tvPermPurpose = tvPermPurpose;
    this.tvPermanentDenied = tvPermanentDenied;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false for attachment gives the root layout params from parent. A true
    // attachToParent with a null parent ends in NullPointerException at addView.
    View root = inflater.inflate(LayoutIds.item_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in declaration order, btnGrant first and tvPermanentDenied last, so the last check
   * only runs once the other five have been found.
   */
  @NonNull
  public static ItemPermissionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // id tracks the view under test, so the code after the labeled block reports the correct
      // one.
      id = ViewIds.btnGrant;
      TextView btnGrant = ViewBindings.findChildViewById(rootView, id);
      if (btnGrant == null) {
        break missingId;
      }

      id = ViewIds.btnSettings;
      TextView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = ViewIds.btnSkip;
      TextView btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = ViewIds.tvPermName;
      TextView tvPermName = ViewBindings.findChildViewById(rootView, id);
      if (tvPermName == null) {
        break missingId;
      }

      id = ViewIds.tvPermPurpose;
      TextView tvPermPurpose = ViewBindings.findChildViewById(rootView, id);
      if (tvPermPurpose == null) {
        break missingId;
      }

      id = ViewIds.tvPermanentDenied;
      TextView tvPermanentDenied = ViewBindings.findChildViewById(rootView, id);
      if (tvPermanentDenied == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ItemPermissionBinding((LinearLayout) rootView, btnGrant, btnSettings, btnSkip,
          tvPermName, tvPermPurpose, tvPermanentDenied);
    }
    // getResourceName throws Resources.NotFoundException for an id these resources lack, so that
    // exception can replace the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
