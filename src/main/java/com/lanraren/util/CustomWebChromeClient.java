package com.lanraren.util;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the page's load progress on the bar.
 */
public class CustomWebChromeClient extends WebChromeClient {

    private final ProgressBar progressBar;

    public CustomWebChromeClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }
}
