/*
 * Collects typed references to the welcome layout's eight views: text for the tagline, headline,
 * subheadline and sign-in label, images for the Google icon and two others, and the card around
 * the Google sign-in control. The inflate overloads inflate the layout without letting the
 * inflater attach it and pass the root to bind, which can also take a root inflated elsewhere.
 * bind resolves the children in a fixed order and constructs the holder only after all eight
 * lookups succeed, so no field of a returned holder is null. getRoot returns that root as a
 * ConstraintLayout.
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

public final class ActivityWelcomeBinding implements ViewBinding {
    public final TextView animateTagLine;
    public final ImageView googleIcon;
    public final CardView googleLogin;
    public final TextView headline;
    public final ImageView imageView1;
    public final ImageView roundSquareIcon;
    public final TextView signInText;
    public final TextView subheadline;
    private final ConstraintLayout rootView;

    private ActivityWelcomeBinding(ConstraintLayout rootView, TextView animateTagLine, ImageView googleIcon, CardView googleLogin, TextView headline, ImageView imageView1, ImageView roundSquareIcon, TextView signInText, TextView subheadline) {
        this.rootView = rootView;
        this.animateTagLine = animateTagLine;
        this.googleIcon = googleIcon;
        this.googleLogin = googleLogin;
        this.headline = headline;
        this.imageView1 = imageView1;
        this.roundSquareIcon = roundSquareIcon;
        this.signInText = signInText;
        this.subheadline = subheadline;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityWelcomeBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * viewGroup, when given, supplies layout parameters during inflation; the root is attached
     * only when z is true, and then viewGroup must not be null.
     */
    public static ActivityWelcomeBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflater = layoutInflater.inflate(R.layout.activity_welcome, viewGroup, false);
        if (z) {
            viewGroup.addView(inflater);
        }
        return bind(inflater);
    }

    public static ActivityWelcomeBinding bind(View view) {
        // i is set before every lookup, so the exception reports the first absent view in order: a
        // layout that has everything except round_square_icon and subheadline fails naming
        // round_square_icon, since the chain stops at the first null.
        int i = R.id.animateTagLine;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, (int) R.id.animateTagLine);
        if (textView != null) {
            i = R.id.google_icon;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, (int) R.id.google_icon);
            if (imageView != null) {
                i = R.id.google_login;
                CardView cardView = (CardView) ViewBindings.findChildViewById(view, (int) R.id.google_login);
                if (cardView != null) {
                    i = R.id.headline;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, (int) R.id.headline);
                    if (textView2 != null) {
                        i = R.id.imageView1;
                        ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, (int) R.id.imageView1);
                        if (imageView2 != null) {
                            i = R.id.round_square_icon;
                            ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, (int) R.id.round_square_icon);
                            if (imageView3 != null) {
                                i = R.id.sign_in_text;
                                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, (int) R.id.sign_in_text);
                                if (textView3 != null) {
                                    i = R.id.subheadline;
                                    TextView textView4 = (TextView) ViewBindings.findChildViewById(view, (int) R.id.subheadline);
                                    if (textView4 != null) {
                                        // Arguments follow the field order, with textView2 as
                                        // headline and textView3 as sign-in text; because several
                                        // children share a type, swapping locals here would still
                                        // compile but bind the wrong views.
                                        return new ActivityWelcomeBinding((ConstraintLayout) view, textView, imageView, cardView, textView2, imageView2, imageView3, textView3, textView4);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
