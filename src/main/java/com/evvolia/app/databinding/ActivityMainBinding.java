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

    private ActivityMainBinding(FrameLayout frameLayout, BottomNavigationView bottomNavigationView, FrameLayout frameLayout2, TextView textView, ViewPager2 viewPager2) {
        this.rootView = frameLayout;
        this.bottomNavigationView = bottomNavigationView;
        this.fragmentOverlayContainer = frameLayout2;
        this.versionText = textView;
        this.viewPager = viewPager2;
    }

    /**
     * Looks the children up in a fixed order and stops at the first one that is missing. The view
     * itself must be a FrameLayout, or the cast throws ClassCastException.
     */
    public static ActivityMainBinding bind(View view) {
        // i8 always holds the ID of the view being looked up, so the exception names the first
        // missing view.
        int i8 = ViewIds.bottomNavigationView;
        BottomNavigationView bottomNavigationView = (BottomNavigationView) ViewBindings.findChildViewById(view, i8);
        if (bottomNavigationView != null) {
            i8 = ViewIds.fragment_overlay_container;
            FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, i8);
            if (frameLayout != null) {
                i8 = ViewIds.versionText;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, i8);
                if (textView != null) {
                    i8 = ViewIds.viewPager;
                    ViewPager2 viewPager2 = (ViewPager2) ViewBindings.findChildViewById(view, i8);
                    if (viewPager2 != null) {
                        return new ActivityMainBinding((FrameLayout) view, bottomNavigationView, frameLayout, textView, viewPager2);
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the ID into a readable
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i8)));
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater) {
        // Inflates without a parent, so the view is never attached.
        return inflate(layoutInflater, null, false);
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z8) {
        // The view is always inflated unattached so that bind() sees this layout's root and not
        // the parent. When z8 is true, it is then added by hand.
        View viewInflate = layoutInflater.inflate(LayoutIds.activity_main, viewGroup, false);
        if (z8) {
            // viewGroup must be non-null when z8 is true, or this throws NullPointerException.
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }
}
