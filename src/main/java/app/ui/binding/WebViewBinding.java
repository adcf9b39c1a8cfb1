/*
 * Wraps a layout whose root is a WebView. bind does no child lookup: it rejects a null root, casts
 * it, and stores that one view as both the root and webView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.LayoutIds;

public final class WebViewBinding {
    @NonNull
    private final WebView rootView;

    @NonNull
    public final WebView webView;

    private WebViewBinding(@NonNull WebView rootView, @NonNull WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    @NonNull
    public WebView getRoot() {
        return rootView;
    }

    @NonNull
    public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives only layout parameters; the root is attached separately by addView when
        // attachToParent is true.
        View root = inflater.inflate(LayoutIds.webViewLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebViewBinding bind(@NonNull View rootView) {
        // NonNull is only an annotation, so a null argument is caught here with a message rather
        // than at the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other type throws ClassCastException; the one object fills both fields.
        WebView webView = (WebView) rootView;

        return new WebViewBinding((WebView) rootView, webView);
    }
}
