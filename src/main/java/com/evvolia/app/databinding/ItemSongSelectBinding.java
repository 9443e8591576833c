/*
 * Wraps the item_song_select layout, giving typed access to its selection indicator, cover, song
 * name and artist views. inflate creates the layout and hands the root to bind. bind locates each
 * child by id and either returns a complete binding or throws an exception naming the first view
 * it could not find. bind can also wrap a view that was inflated elsewhere.
 */
package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class ItemSongSelectBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView selectIndicator;

    @NonNull
    public final TextView selectSongArtist;

    @NonNull
    public final ImageView selectSongCover;

    @NonNull
    public final TextView selectSongName;

    /**
     * Private so that only bind creates instances, after all four lookups have succeeded.
     */
    private ItemSongSelectBinding(@NonNull LinearLayout rootView, @NonNull ImageView selectIndicator,
            @NonNull TextView selectSongArtist, @NonNull ImageView selectSongCover,
            @NonNull TextView selectSongName) {
        this.rootView = rootView;
        this.selectIndicator = selectIndicator;
        this.selectSongArtist = selectSongArtist;
        this.selectSongCover = selectSongCover;
        this.selectSongName = selectSongName;
    }

    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootView;
    }

    @NonNull
    public static ItemSongSelectBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are ignored and the caller must attach the
        // returned root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSongSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout parameters here; the view is added below when requested,
        // and passing attachToParent true with a null parent throws NullPointerException.
        View root = inflater.inflate(LayoutIds.item_song_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSongSelectBinding bind(@NonNull View rootView) {
        // Tracks the id being searched so the exception can report it.
        int id;
        // Lookups run in the order indicator, artist, cover, name. If both the cover and the name
        // are missing, the message names the cover's id because it is checked first.
        missingId: {
            id = ViewIds.selectIndicator;
            ImageView selectIndicator = ViewBindings.findChildViewById(rootView, id);
            if (selectIndicator == null) {
                break missingId;
            }

            id = ViewIds.selectSongArtist;
            TextView selectSongArtist = ViewBindings.findChildViewById(rootView, id);
            if (selectSongArtist == null) {
                break missingId;
            }

            id = ViewIds.selectSongCover;
            ImageView selectSongCover = ViewBindings.findChildViewById(rootView, id);
            if (selectSongCover == null) {
                break missingId;
            }

            id = ViewIds.selectSongName;
            TextView selectSongName = ViewBindings.findChildViewById(rootView, id);
            if (selectSongName == null) {
                break missingId;
            }

            // The root itself must be a LinearLayout, or this cast throws ClassCastException.
            return new ItemSongSelectBinding((LinearLayout) rootView, selectIndicator, selectSongArtist,
                    selectSongCover, selectSongName);
        }
        // Only reached after a break, with id still set to the lookup that returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
