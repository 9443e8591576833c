/*
 * Binds the item_lyric layout: a LinearLayout root holding a LyricTextView and two plain
 * TextViews. inflate builds the tree and passes it to bind, which either returns the populated
 * binding or throws, naming the first missing view.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvolia.app.view.LyricTextView;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class ItemLyricBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final TextView lyricRoman;

  @NonNull public final LyricTextView lyricText;

  @NonNull public final TextView lyricTranslation;

  private ItemLyricBinding(@NonNull LinearLayout rootView, @NonNull TextView lyricRoman,
      @NonNull LyricTextView lyricText, @NonNull TextView lyricTranslation) {
    this.rootView = rootView;
    this.lyricRoman = lyricRoman;
    this.lyricText = lyricText;
    this.lyricTranslation = lyricTranslation;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLyricBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLyricBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params to the inflater. Adding the root to it happens below when
    // requested, which needs parent to be non-null.
    View root = inflater.inflate(LayoutIds.item_lyric, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Three lookups run in order; if all three are absent, the first, lyricRoman, is the one
   * reported.
   */
  @NonNull
  public static ItemLyricBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.lyricRoman;
      TextView lyricRoman = ViewBindings.findChildViewById(rootView, id);
      if (lyricRoman == null) {
        break missingId;
      }

      id = ViewIds.lyricText;
      // The assignment to a LyricTextView local checks the found view's class. A plain TextView
      // under this id throws ClassCastException here rather than the missing-view exception.
      LyricTextView lyricText = ViewBindings.findChildViewById(rootView, id);
      if (lyricText == null) {
        break missingId;
      }

      id = ViewIds.lyricTranslation;
      TextView lyricTranslation = ViewBindings.findChildViewById(rootView, id);
      if (lyricTranslation == null) {
        break missingId;
      }

      // Cast to LinearLayout after all three lookups succeed; another root type throws
      // ClassCastException.
      return new ItemLyricBinding((LinearLayout) rootView, lyricRoman, lyricText, lyricTranslation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
