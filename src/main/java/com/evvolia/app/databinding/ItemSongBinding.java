/*
 * Holds typed references to the views of the item_song layout so callers reach a song row's
 * buttons, cover, texts and badge without repeated lookups. Both inflate overloads create the
 * layout and pass its root to bind, which finds each required child by id and builds the instance.
 * bind can also wrap a view inflated elsewhere. Every view field is non-null once constructed,
 * because bind throws instead of returning a partial binding.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class ItemSongBinding {
    /**
     * Private and reachable only through getRoot and getRootLayout; it holds the view that bind
     * received, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton addToPlaylistButton;

    @NonNull
    public final ImageButton downloadButton;

    @NonNull
    public final ImageButton favoriteButton;

    @NonNull
    public final ImageView playIcon;

    @NonNull
    public final TextView songArtist;

    @NonNull
    public final ImageView songCover;

    @NonNull
    public final TextView songIndex;

    @NonNull
    public final TextView songName;

    @NonNull
    public final TextView ttmlBadge;

    /**
     * Private so instances come only from bind, which has already checked that every argument was
     * found.
     */
    private ItemSongBinding(@NonNull LinearLayout rootView, @NonNull ImageButton addToPlaylistButton,
            @NonNull ImageButton downloadButton, @NonNull ImageButton favoriteButton,
            @NonNull ImageView playIcon, @NonNull TextView songArtist, @NonNull ImageView songCover,
            @NonNull TextView songIndex, @NonNull TextView songName, @NonNull TextView ttmlBadge) {
        this.rootView = rootView;
        this.addToPlaylistButton = addToPlaylistButton;
        this.downloadButton = downloadButton;
        this.favoriteButton = favoriteButton;
        this.playIcon = playIcon;
        this.songArtist = songArtist;
        this.songCover = songCover;
        this.songIndex = songIndex;
        this.songName = songName;
        this.ttmlBadge = ttmlBadge;
    }

    /**
     * Returns the same object as getRootLayout, widened to View for callers that only need a plain
     * view.
     */
    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootView;
    }

    /**
     * Inflates with a null parent, so the root's layout_ attributes from the XML are not applied
     * and the row stays detached until the caller adds it somewhere.
     */
    @NonNull
    public static ItemSongBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSongBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent with attach false lets the parent supply layout parameters
        // while the view stays detached. Attachment then happens explicitly below, so
        // attachToParent true needs a non-null parent or addView throws NullPointerException.
        View root = inflater.inflate(LayoutIds.item_song, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSongBinding bind(@NonNull View rootView) {
        // id always holds the id currently being looked up, so after a break it names the view
        // that was missing.
        int id;
        // Each failed lookup breaks out of this labeled block. Only when all nine views are found
        // does control reach the return; otherwise it falls through to the throw.
        missingId: {
            id = ViewIds.addToPlaylistButton;
            // The result is cast to the declared type at this assignment, so a view with this id
            // but an unrelated class fails with ClassCastException rather than returning null.
            ImageButton addToPlaylistButton = ViewBindings.findChildViewById(rootView, id);
            if (addToPlaylistButton == null) {
                break missingId;
            }

            id = ViewIds.downloadButton;
            ImageButton downloadButton = ViewBindings.findChildViewById(rootView, id);
            if (downloadButton == null) {
                break missingId;
            }

            id = ViewIds.favoriteButton;
            ImageButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
            if (favoriteButton == null) {
                break missingId;
            }

            id = ViewIds.playIcon;
            ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
            if (playIcon == null) {
                break missingId;
            }

            id = ViewIds.songArtist;
            TextView songArtist = ViewBindings.findChildViewById(rootView, id);
            if (songArtist == null) {
                break missingId;
            }

            id = ViewIds.songCover;
            ImageView songCover = ViewBindings.findChildViewById(rootView, id);
            if (songCover == null) {
                break missingId;
            }

            id = ViewIds.songIndex;
            TextView songIndex = ViewBindings.findChildViewById(rootView, id);
            if (songIndex == null) {
                break missingId;
            }

            id = ViewIds.songName;
            TextView songName = ViewBindings.findChildViewById(rootView, id);
            if (songName == null) {
                break missingId;
            }

            id = ViewIds.ttmlBadge;
            TextView ttmlBadge = ViewBindings.findChildViewById(rootView, id);
            if (ttmlBadge == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a LinearLayout; any other root type throws
            // ClassCastException here even when every child was found.
            return new ItemSongBinding((LinearLayout) rootView, addToPlaylistButton, downloadButton,
                    favoriteButton, playIcon, songArtist, songCover, songIndex, songName, ttmlBadge);
        }
        // Reached only through a break. getResourceName turns the numeric id into its resource
        // name for the message; for example, a row lacking only the badge reports the name of
        // ViewIds.ttmlBadge.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
