/*
 * Wraps the design screen's inflated layout in typed references to its button, app bar, back
 * image, text view, toolbar and web view, so callers reach them without repeated lookups. Callers
 * either use an inflate overload, which inflates the layout and then calls bind, or pass an
 * already inflated root straight to bind. bind resolves the six children in a fixed order and
 * constructs the holder only when all are found, and the root must be a ConstraintLayout. The
 * fields are final, so a holder keeps pointing at the same views.
 */
package com.bramelio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bramelio.store.R;

public final class ActivityDesignBinding implements ViewBinding {
    public final Button actionBtn;
    public final AppBarLayout appbar;
    public final ImageView backButton;
    public final TextView textView2;
    public final Toolbar toolbar;
    public final WebView webView;
    private final ConstraintLayout rootView;

    private ActivityDesignBinding(ConstraintLayout rootView, Button actionBtn, AppBarLayout appbar, ImageView backButton, TextView textView2, Toolbar toolbar, WebView webView) {
        this.rootView = rootView;
        this.actionBtn = actionBtn;
        this.appbar = appbar;
        this.backButton = backButton;
        this.textView2 = textView2;
        this.toolbar = toolbar;
        this.webView = webView;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityDesignBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates with attachToRoot false so viewGroup only supplies layout parameters, then adds the
     * view itself when z is true; z true therefore needs a non-null viewGroup, since addView is
     * called on it directly.
     */
    public static ActivityDesignBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflater = layoutInflater.inflate(R.layout.activity_design, viewGroup, false);
        if (z) {
            viewGroup.addView(inflater);
        }
        return bind(inflater);
    }

    public static ActivityDesignBinding bind(View view) {
        // i is set to each id just before that id is searched, so when a lookup returns null the
        // exception names exactly that view; if actionBtn and appbar are found but backButton is
        // not, i holds R.id.backButton at the throw.
        int i = R.id.actionBtn;
        Button button = (Button) ViewBindings.findChildViewById(view, (int) R.id.actionBtn);
        if (button != null) {
            i = R.id.appbar;
            AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(view, (int) R.id.appbar);
            if (appBarLayout != null) {
                i = R.id.backButton;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, (int) R.id.backButton);
                if (imageView != null) {
                    i = R.id.textView2;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, (int) R.id.textView2);
                    if (textView != null) {
                        i = R.id.toolbar;
                        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, (int) R.id.toolbar);
                        if (toolbar != null) {
                            i = R.id.webView;
                            WebView webView = (WebView) ViewBindings.findChildViewById(view, (int) R.id.webView);
                            if (webView != null) {
                                // The root is cast without a check, so a root that is not a
                                // ConstraintLayout fails here with a ClassCastException instead of
                                // the missing-view message.
                                return new ActivityDesignBinding((ConstraintLayout) view, button, appBarLayout, imageView, textView, toolbar, webView);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
