/*
 * Ties the fragment_user_info layout to fifteen typed view references under a ScrollView root.
 * Callers go through inflate, which builds the view tree from the layout resource, optionally
 * attaches it, and passes the root to bind; bind can also be called directly on a tree that is
 * already inflated. bind checks each required child in a fixed order and either returns a fully
 * populated binding or throws, so a caller never receives a binding with a null field. The object
 * holds no other state after construction.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * Only bind creates instances, which is why each public field can be declared non-null: a missing
 * view stops construction before the constructor runs.
 */
public final class FragmentUserInfoBinding {

  /**
   * Holds the view given to bind, already cast to ScrollView; it stays private and is read through
   * getRoot.
   */
  @NonNull private final ScrollView rootView;

  @NonNull public final ImageView avatarEditBadge;

  @NonNull public final SeekBar cacheCountSeekBar;

  @NonNull public final TextView cacheCountText;

  @NonNull public final Button clearCacheButton;

  @NonNull public final TextView evvoliaTitle;

  @NonNull public final Button logoutButton;

  @NonNull public final Button reinstallButton;

  @NonNull public final TextView statsActiveStatus;

  @NonNull public final TextView statsListeningTime;

  @NonNull public final View statusDot;

  @NonNull public final TextView storageInfoText;

  @NonNull public final ImageView userAvatar;

  @NonNull public final TextView userEmail;

  @NonNull public final TextView userName;

  @NonNull public final Button viewAnnouncementButton;

  /**
   * Stores the references as given without checking them, because bind has already rejected every
   * null and checked the root's type.
   */
  private FragmentUserInfoBinding(@NonNull ScrollView rootView,
      @NonNull ImageView avatarEditBadge, @NonNull SeekBar cacheCountSeekBar,
      @NonNull TextView cacheCountText, @NonNull Button clearCacheButton,
      @NonNull TextView evvoliaTitle, @NonNull Button logoutButton,
      @NonNull Button reinstallButton, @NonNull TextView statsActiveStatus,
      @NonNull TextView statsListeningTime, @NonNull View statusDot,
      @NonNull TextView storageInfoText, @NonNull ImageView userAvatar, @NonNull TextView userEmail,
      @NonNull TextView userName, @NonNull Button viewAnnouncementButton) {
    this.rootView = rootView;
    this.avatarEditBadge = avatarEditBadge;
    this.cacheCountSeekBar = cacheCountSeekBar;
    this.cacheCountText = cacheCountText;
    this.clearCacheButton = clearCacheButton;
    this.evvoliaTitle = evvoliaTitle;
    this.logoutButton = logoutButton;
    this.reinstallButton = reinstallButton;
    this.statsActiveStatus = statsActiveStatus;
    this.statsListeningTime = statsListeningTime;
    this.statusDot = statusDot;
    this.storageInfoText = storageInfoText;
    this.userAvatar = userAvatar;
    this.userEmail = userEmail;
    this.userName = userName;
    this.viewAnnouncementButton = viewAnnouncementButton;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a parent.
   */
  @NonNull
  public static FragmentUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout params from parent while
    // this method decides on attaching. If attachToParent is true, parent must not be null, or
    // addView throws NullPointerException.
    View root = inflater.inflate(LayoutIds.fragment_user_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups cover the root's descendants, not the root itself, and run in the order written. If
   * both userAvatar and userName are missing, the message names userAvatar because that check
   * comes first.
   */
  @NonNull
  public static FragmentUserInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Setting id before each lookup keeps it equal to the view being checked, which the code
      // after the block depends on to report the right resource.
      id = ViewIds.avatarEditBadge;
      ImageView avatarEditBadge = ViewBindings.findChildViewById(rootView, id);
      if (avatarEditBadge == null) {
        break missingId;
      }

      id = ViewIds.cacheCountSeekBar;
      SeekBar cacheCountSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (cacheCountSeekBar == null) {
        break missingId;
      }

      id = ViewIds.cacheCountText;
      TextView cacheCountText = ViewBindings.findChildViewById(rootView, id);
      if (cacheCountText == null) {
        break missingId;
      }

      id = ViewIds.clearCacheButton;
      Button clearCacheButton = ViewBindings.findChildViewById(rootView, id);
      if (clearCacheButton == null) {
        break missingId;
      }

      id = ViewIds.evvoliaTitle;
      TextView evvoliaTitle = ViewBindings.findChildViewById(rootView, id);
      if (evvoliaTitle == null) {
        break missingId;
      }

      id = ViewIds.logoutButton;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = ViewIds.reinstallButton;
      Button reinstallButton = ViewBindings.findChildViewById(rootView, id);
      if (reinstallButton == null) {
        break missingId;
      }

      id = ViewIds.statsActiveStatus;
      TextView statsActiveStatus = ViewBindings.findChildViewById(rootView, id);
      if (statsActiveStatus == null) {
        break missingId;
      }

      id = ViewIds.statsListeningTime;
      TextView statsListeningTime = ViewBindings.findChildViewById(rootView, id);
      if (statsListeningTime == null) {
        break missingId;
      }

      id = ViewIds.statusDot;
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = ViewIds.storageInfoText;
      TextView storageInfoText = ViewBindings.findChildViewById(rootView, id);
      if (storageInfoText == null) {
        break missingId;
      }

      id = ViewIds.userAvatar;
      ImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = ViewIds.userEmail;
      TextView userEmail = ViewBindings.findChildViewById(rootView, id);
      if (userEmail == null) {
        break missingId;
      }

      id = ViewIds.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = ViewIds.viewAnnouncementButton;
      Button viewAnnouncementButton = ViewBindings.findChildViewById(rootView, id);
      if (viewAnnouncementButton == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed; the cast throws ClassCastException if the
      // root is not a ScrollView.
      return new FragmentUserInfoBinding((ScrollView) rootView, avatarEditBadge, cacheCountSeekBar,
          cacheCountText, clearCacheButton, evvoliaTitle, logoutButton, reinstallButton,
          statsActiveStatus, statsListeningTime, statusDot, storageInfoText, userAvatar, userEmail,
          userName, viewAnnouncementButton);
    }
    // Control gets here only through a break, with id set to the missing view's id.
    // getResourceName turns that number into its full resource name and throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the absence as a NullPointerException whose message ends with that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
