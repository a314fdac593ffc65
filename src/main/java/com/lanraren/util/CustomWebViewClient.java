package com.lanraren.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps followed links in the same WebView instead of handing them to a browser.
 */
public class CustomWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
