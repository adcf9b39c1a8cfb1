/*
 * Fragment that shows a web page in a WebView and hands app deep links to DeepLinker instead of
 * loading them. newInstance puts the URL in the arguments, onCreate reads it, onCreateView
 * inflates and binds the WebView, and onViewCreated installs the client, enables JavaScript, then
 * either restores the saved page state or loads the URL. Link handling runs in the inner client,
 * which uses the fragment's app listener to dispatch.
 */
package com.lormedor.common.fragments;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lormedor.common.R;
import com.lormedor.common.base.fragment.LormedorFragment;
import com.lormedor.common.util.DeepLinker;

import androidx.lifecycle.viewmodel.CreationExtras;

public class WebViewFragment extends LormedorFragment {

  private static final String ARG_URL = "com.lormedor.common.com.lormedor.common.fragments.WebViewFragment.url";

  private String mURL;

  @BindView(R.id.webView)
  WebView mWebView;

  public static WebViewFragment newInstance(String url) {
    Bundle args = new Bundle();
    args.putString(ARG_URL, url);
    WebViewFragment frag = new WebViewFragment();
    frag.setArguments(args);

    return frag;
  }

  @Override
  public CreationExtras getDefaultViewModelCreationExtras() {
    return super.getDefaultViewModelCreationExtras();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (null != args) {
      // Falls back to an empty string when the key is missing.
      mURL = args.getString(ARG_URL, "");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.activity_webview, container, false);
    ButterKnife.bind(this, v);

    return v;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The saved WebView state goes into the same bundle that onViewCreated later receives, and its
    // presence there is what selects restoreState over a fresh load.
    mWebView.saveState(outState);
  }

  @Override
  @SuppressLint("SetJavaScriptEnabled")
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mWebView.setWebViewClient(new LormedorWebViewClient());
    mWebView.getSettings().setJavaScriptEnabled(true);

    if (savedInstanceState != null) {
      mWebView.restoreState(savedInstanceState);
    }
    else {
      mWebView.loadUrl(mURL);
    }
  }

  public class LormedorWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      String scheme = Uri.parse(url).getScheme();
      // Either of the two DeepLinker schemes counts as an in-app link.
      if (scheme.equals(DeepLinker.Companion.getCLIENT_SCHEME())
          || Uri.parse(url).getScheme().equals(DeepLinker.Companion.getMANAGER_SCHEME())) {
        DeepLinker deepLinker = new DeepLinker(getLormedorAppListener());
        deepLinker.dispatchDeeplink(url);
        // Returning true tells the WebView the URL was handled, so it does not navigate there.
        return true;
      }
      // Any other scheme takes the default handling, which lets the WebView load it.
      return super.shouldOverrideUrlLoading(view, url);
    }
  }
}
