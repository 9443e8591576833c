/*
 * Gives typed access to the eighteen views of the player_page_content layout, whose root is a
 * ConstraintLayout. Both inflate overloads produce the root and delegate to bind. bind looks up
 * every view by id in a fixed order and passes them all to the private constructor, so a binding
 * exists only when the whole layout is present. If any lookup fails, bind throws
 * NullPointerException naming the first missing id instead of returning a partly filled object.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class PlayerPageContentBinding {
    /**
     * The root is a ConstraintLayout, unlike the row bindings, so bind casts to that type.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView artistText;

    /**
     * Typed as TextView, so the view with this id must be a TextView or a subclass such as Button.
     */
    @NonNull
    public final TextView compactModeButton;

    /**
     * Typed as Space, so bind requires the view with this id to be a Space.
     */
    @NonNull
    public final Space controlLayout;

    @NonNull
    public final ImageView coverImageView;

    @NonNull
    public final TextView coverReloadText;

    @NonNull
    public final TextView currentTimeText;

    @NonNull
    public final TextView evvoliaTitle;

    @NonNull
    public final ImageButton favoriteButton;

    @NonNull
    public final TextView loadingLyricText;

    @NonNull
    public final TextView loadingText;

    @NonNull
    public final ImageButton loopButton;

    /**
     * The binding only holds this RecyclerView and configures nothing on it.
     */
    @NonNull
    public final RecyclerView lyricRecyclerView;

    @NonNull
    public final TextView lyricTitleText;

    @NonNull
    public final ImageButton playPauseButton;

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final TextView songNameText;

    /**
     * A container typed as LinearLayout; bind finds it by id among the descendants like every
     * other field.
     */
    @NonNull
    public final LinearLayout timeLayout;

    @NonNull
    public final TextView totalTimeText;

    /**
     * Private and only called from bind. Many adjacent parameters share a type, for example
     * several TextViews in a row, so reordering arguments at the call site would still compile but
     * wire the wrong views.
     */
    private PlayerPageContentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView artistText,
            @NonNull TextView compactModeButton, @NonNull Space controlLayout, @NonNull ImageView coverImageView,
            @NonNull TextView coverReloadText, @NonNull TextView currentTimeText,
            @NonNull TextView evvoliaTitle, @NonNull ImageButton favoriteButton,
            @NonNull TextView loadingLyricText, @NonNull TextView loadingText, @NonNull ImageButton loopButton,
            @NonNull RecyclerView lyricRecyclerView, @NonNull TextView lyricTitleText,
            @NonNull ImageButton playPauseButton, @NonNull SeekBar seekBar, @NonNull TextView songNameText,
            @NonNull LinearLayout timeLayout, @NonNull TextView totalTimeText) {
        this.rootView = rootView;
        this.artistText = artistText;
        this.compactModeButton = compactModeButton;
        this.controlLayout = controlLayout;
        this.coverImageView = coverImageView;
        this.coverReloadText = coverReloadText;
        this.currentTimeText = currentTimeText;
        this.evvoliaTitle = evvoliaTitle;
        this.favoriteButton = favoriteButton;
        this.loadingLyricText = loadingLyricText;
        this.loadingText = loadingText;
        this.loopButton = loopButton;
        this.lyricRecyclerView = lyricRecyclerView;
        this.lyricTitleText = lyricTitleText;
        this.playPauseButton = playPauseButton;
        this.seekBar = seekBar;
        this.songNameText = songNameText;
        this.timeLayout = timeLayout;
        this.totalTimeText = totalTimeText;
    }

    /**
     * Returns the same ConstraintLayout as getRootLayout, typed as View.
     */
    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        return rootView;
    }

    /**
     * A null parent means the root's layout_ attributes are not applied and nothing is attached.
     */
    @NonNull
    public static PlayerPageContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PlayerPageContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach false gives correct layout parameters without attaching. The
        // explicit addView below then does the attaching, so attachToParent true requires a
        // non-null parent.
        View root = inflater.inflate(LayoutIds.player_page_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlayerPageContentBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so after a break it identifies which view was absent.
        int id;
        // Each of the eighteen lookups breaks out of this block on null. The first missing view in
        // this order is the one reported, even if later ones are also absent.
        missingId: {
            id = ViewIds.artistText;
            TextView artistText = ViewBindings.findChildViewById(rootView, id);
            if (artistText == null) {
                break missingId;
            }

            id = ViewIds.compactModeButton;
            // Fetched as a TextView to match the field type; a view of an unrelated class with
            // this id throws ClassCastException at this assignment.
            TextView compactModeButton = ViewBindings.findChildViewById(rootView, id);
            if (compactModeButton == null) {
                break missingId;
            }

            id = ViewIds.controlLayout;
            // The view must actually be a Space for this assignment to succeed.
            Space controlLayout = ViewBindings.findChildViewById(rootView, id);
            if (controlLayout == null) {
                break missingId;
            }

            id = ViewIds.coverImageView;
            ImageView coverImageView = ViewBindings.findChildViewById(rootView, id);
            if (coverImageView == null) {
                break missingId;
            }

            id = ViewIds.coverReloadText;
            TextView coverReloadText = ViewBindings.findChildViewById(rootView, id);
            if (coverReloadText == null) {
                break missingId;
            }

            id = ViewIds.currentTimeText;
            TextView currentTimeText = ViewBindings.findChildViewById(rootView, id);
            if (currentTimeText == null) {
                break missingId;
            }

            id = ViewIds.evvoliaTitle;
            TextView evvoliaTitle = ViewBindings.findChildViewById(rootView, id);
            if (evvoliaTitle == null) {
                break missingId;
            }

            id = ViewIds.favoriteButton;
            ImageButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
            if (favoriteButton == null) {
                break missingId;
            }

            id = ViewIds.loadingLyricText;
            TextView loadingLyricText = ViewBindings.findChildViewById(rootView, id);
            if (loadingLyricText == null) {
                break missingId;
            }

            id = ViewIds.loadingText;
            TextView loadingText = ViewBindings.findChildViewById(rootView, id);
            if (loadingText == null) {
                break missingId;
            }

            id = ViewIds.loopButton;
            ImageButton loopButton = ViewBindings.findChildViewById(rootView, id);
            if (loopButton == null) {
                break missingId;
            }

            id = ViewIds.lyricRecyclerView;
            // Any RecyclerView subclass with this id passes the cast.
            RecyclerView lyricRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (lyricRecyclerView == null) {
                break missingId;
            }

            id = ViewIds.lyricTitleText;
            TextView lyricTitleText = ViewBindings.findChildViewById(rootView, id);
            if (lyricTitleText == null) {
                break missingId;
            }

            id = ViewIds.playPauseButton;
            ImageButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
            if (playPauseButton == null) {
                break missingId;
            }

            id = ViewIds.seekBar;
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            id = ViewIds.songNameText;
            TextView songNameText = ViewBindings.findChildViewById(rootView, id);
            if (songNameText == null) {
                break missingId;
            }

            id = ViewIds.timeLayout;
            // Fetched as a LinearLayout, matching the timeLayout field.
            LinearLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
            if (timeLayout == null) {
                break missingId;
            }

            id = ViewIds.totalTimeText;
            TextView totalTimeText = ViewBindings.findChildViewById(rootView, id);
            if (totalTimeText == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order exactly. The root must be a
            // ConstraintLayout, or this cast throws ClassCastException.
            return new PlayerPageContentBinding((ConstraintLayout) rootView, artistText, compactModeButton,
                    controlLayout, coverImageView, coverReloadText, currentTimeText, evvoliaTitle, favoriteButton,
                    loadingLyricText, loadingText, loopButton, lyricRecyclerView, lyricTitleText, playPauseButton,
                    seekBar, songNameText, timeLayout, totalTimeText);
        }
        // The resource name of the last attempted id goes into the message, so a layout missing
        // the seek bar reports the name of ViewIds.seekBar.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
