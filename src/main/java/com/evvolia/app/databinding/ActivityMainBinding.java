package com.evvolia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.LayoutIds;
import app.ui.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the main activity's root FrameLayout and its required child views.
 */
public final class ActivityMainBinding {
    private final FrameLayout rootView;
    public final BottomNavigationView bottomNavigationView;
    public final FrameLayout fragmentOverlayContainer;
    public final TextView versionText;
    public final ViewPager2 viewPager;

    private ActivityMainBinding(FrameLayout rootView, BottomNavigationView bottomNavigationView, FrameLayout fragmentOverlayContainer, TextView versionText, ViewPager2 viewPager) {
        this.rootView = rootView;
        this.bottomNavigationView = bottomNavigationView;
        this.fragmentOverlayContainer = fragmentOverlayContainer;
        this.versionText = versionText;
        this.viewPager = viewPager;
    }

    /**
     * Looks the children up in a fixed order and stops at the first one that is missing. The view
     * itself must be a FrameLayout, or the cast throws ClassCastException.
     */
    public static ActivityMainBinding bind(View view) {
        // id always holds the ID of the view being looked up, so the exception names the first
        // missing view.
        int id = ViewIds.bottomNavigationView;
        BottomNavigationView bottomNavigationView = ViewBindings.findChildViewById(view, id);
        if (bottomNavigationView != null) {
            id = ViewIds.fragment_overlay_container;
            FrameLayout fragmentOverlayContainer = ViewBindings.findChildViewById(view, id);
            if (fragmentOverlayContainer != null) {
                id = ViewIds.versionText;
                TextView versionText = ViewBindings.findChildViewById(view, id);
                if (versionText != null) {
                    id = ViewIds.viewPager;
                    ViewPager2 viewPager = ViewBindings.findChildViewById(view, id);
                    if (viewPager != null) {
                        return new ActivityMainBinding((FrameLayout) view, bottomNavigationView, fragmentOverlayContainer, versionText, viewPager);
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the ID into a readable
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the view is never attached.
        return inflate(inflater, null, false);
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is always inflated unattached so that bind() sees this layout's root and not
        // the parent. When attachToParent is true, it is then added by hand.
        View root = inflater.inflate(LayoutIds.activity_main, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, or this throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }
}
