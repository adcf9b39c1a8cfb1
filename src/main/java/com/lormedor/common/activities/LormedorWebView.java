/*
 * Shows the URL from the launching intent in a web view with JavaScript enabled. Links whose
 * scheme is one of the app's two schemes are opened by UrlLauncher instead of being loaded in the
 * page.
 */
package com.lormedor.common.activities;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormedor.common.base.activity.LormedorActivity;

import app.base.BaseApp;

import app.device.UrlLauncher;

import app.ui.binding.WebViewBinding;

public class LormedorWebView extends LormedorActivity {

    private WebViewBinding binding;
    WebView webView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        binding = WebViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        webView = binding.webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new UrlOverrideClient());

        Uri data = getIntent().getData();
        // With no intent data the web view is left blank.
        if (data != null) {
            webView.loadUrl(data.toString());
        }
    }

    class UrlOverrideClient extends WebViewClient {

        // Links using the app's own schemes are handed to the launcher instead of the web view
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the web view from loading the link; links with other schemes
            // fall through to the default WebViewClient handling.
            if (Uri.parse(url).getScheme().equals(UrlLauncher.Companion.getAppScheme()) || Uri.parse(url).getScheme().equals(UrlLauncher.Companion.getAppSchemeAlt())) {
                new UrlLauncher(BaseApp.getInstance(getApplicationContext())).openUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
