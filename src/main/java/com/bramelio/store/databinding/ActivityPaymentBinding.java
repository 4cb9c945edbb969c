/*
 * Gives typed access to the payment layout's single web view through a holder built by bind,
 * either from a root the caller already has or from the inflate overloads that inflate the layout
 * and then call bind.
 */
package com.bramelio.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramelio.store.R;

public final class ActivityPaymentBinding implements ViewBinding {
    public final WebView webView;
    private final ConstraintLayout rootView;

    private ActivityPaymentBinding(ConstraintLayout rootView, WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityPaymentBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The view is attached by addView after inflation, so z true with a null viewGroup is not
     * allowed.
     */
    public static ActivityPaymentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflater = layoutInflater.inflate(R.layout.activity_payment, viewGroup, false);
        if (z) {
            viewGroup.addView(inflater);
        }
        return bind(inflater);
    }

    /**
     * With only one required child no running id is kept: a null lookup reports webView, and the
     * root must be a ConstraintLayout for the cast to succeed.
     */
    public static ActivityPaymentBinding bind(View view) {
        WebView view2 = (WebView) ViewBindings.findChildViewById(view, (int) R.id.webView);
        if (view2 != null) {
            return new ActivityPaymentBinding((ConstraintLayout) view, view2);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.webView)));
    }
}
