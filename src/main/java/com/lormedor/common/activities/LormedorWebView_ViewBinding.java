package com.lormedor.common.activities;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormedor.common.R;

/**
 * Binds the web view, which the layout may leave out.
 */
public class LormedorWebView_ViewBinding implements Unbinder {
  private LormedorWebView target;

  public LormedorWebView_ViewBinding(LormedorWebView target) {
    this(target, target.getWindow().getDecorView());
  }

  public LormedorWebView_ViewBinding(LormedorWebView target, View source) {
    this.target = target;

    // Optional lookup: webView stays null when the layout has no webView, so the activity must
    // check for null before use.
    target.webView = Utils.findOptionalViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    LormedorWebView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the reference lets the web view be released with the activity.
    target.webView = null;
  }
}
