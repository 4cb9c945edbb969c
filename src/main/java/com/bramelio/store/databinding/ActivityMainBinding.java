/*
 * Binds the main screen layout to typed fields for its bottom navigation bar, logo, splash
 * container and web view. Both inflate overloads inflate the layout without letting the inflater
 * attach it and then pass the root to bind, and bind can also be given a root inflated elsewhere.
 * bind checks the four children one after another and either returns a complete holder or throws,
 * so a returned holder has no null field.
 */
package com.bramelio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bramelio.store.R;

public final class ActivityMainBinding implements ViewBinding {
    public final BottomNavigationView bottomNavigation;
    public final ImageView logo;
    public final RelativeLayout splash;
    public final WebView webView;
    private final ConstraintLayout rootView;

    private ActivityMainBinding(ConstraintLayout rootView, BottomNavigationView bottomNavigation, ImageView logo, RelativeLayout splash, WebView webView) {
        this.rootView = rootView;
        this.bottomNavigation = bottomNavigation;
        this.logo = logo;
        this.splash = splash;
        this.webView = webView;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * When z is true the new root is added to viewGroup by hand, which requires a non-null
     * viewGroup; the one-argument overload passes null and false, giving a root with no parent.
     */
    public static ActivityMainBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflater = layoutInflater.inflate(R.layout.activity_main, viewGroup, false);
        if (z) {
            viewGroup.addView(inflater);
        }
        return bind(inflater);
    }

    public static ActivityMainBinding bind(View view) {
        // Lookups run in declaration order and i tracks the current id; if bottomNavigation, logo
        // and splash resolve but webView does not, the message names webView.
        int i = R.id.bottomNavigation;
        BottomNavigationView bottomNavigationView = (BottomNavigationView) ViewBindings.findChildViewById(view, (int) R.id.bottomNavigation);
        if (bottomNavigationView != null) {
            i = R.id.logo;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, (int) R.id.logo);
            if (imageView != null) {
                i = R.id.splash;
                RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, (int) R.id.splash);
                if (relativeLayout != null) {
                    i = R.id.webView;
                    WebView webView = (WebView) ViewBindings.findChildViewById(view, (int) R.id.webView);
                    if (webView != null) {
                        return new ActivityMainBinding((ConstraintLayout) view, bottomNavigationView, imageView, relativeLayout, webView);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
