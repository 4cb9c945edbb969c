/*
 * Holds typed references to the login layout's Google icon, the card around the Google sign-in
 * control and the sign-in text, all taken from one inflated root. The inflate overloads inflate
 * the layout and hand the root to bind, which looks up the three children in order and builds the
 * holder only when none is missing.
 */
package com.bramelio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelio.store.R;

public final class ActivityLoginBinding implements ViewBinding {
    public final ImageView googleIcon;
    public final CardView googleLogin;
    public final TextView signInText;
    private final ConstraintLayout rootView;

    private ActivityLoginBinding(ConstraintLayout rootView, ImageView googleIcon, CardView googleLogin, TextView signInText) {
        this.rootView = rootView;
        this.googleIcon = googleIcon;
        this.googleLogin = googleLogin;
        this.signInText = signInText;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityLoginBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Passing false to the inflater and adding the view afterwards means the parent only lends
     * layout parameters; with z true, viewGroup must not be null because addView is called on it.
     */
    public static ActivityLoginBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflater = layoutInflater.inflate(R.layout.activity_login, viewGroup, false);
        if (z) {
            viewGroup.addView(inflater);
        }
        return bind(inflater);
    }

    public static ActivityLoginBinding bind(View view) {
        // Each lookup first records its id in i, so the thrown message reports the first child not
        // found; a layout lacking only sign_in_text fails with that name.
        int i = R.id.google_icon;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, (int) R.id.google_icon);
        if (imageView != null) {
            i = R.id.google_login;
            CardView cardView = (CardView) ViewBindings.findChildViewById(view, (int) R.id.google_login);
            if (cardView != null) {
                i = R.id.sign_in_text;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, (int) R.id.sign_in_text);
                if (textView != null) {
                    return new ActivityLoginBinding((ConstraintLayout) view, imageView, cardView, textView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
