/*
 * Shows one web page in a WebView, with an optional title, a spinning loading overlay, a
 * tap-to-retry panel and a footer with back, forward and refresh buttons. onCreate sets up the
 * title, then the loading views, then the WebView. onResume reads the url and title extras and
 * loads the page only when it differs from the one already shown. The client callbacks share the
 * hasLoading flag and the visibility of refreshLayout: an error shows the retry panel, and while
 * that panel is visible a finished page keeps the WebView hidden.
 */
package com.lanraren.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quareria.R;
import com.lanraren.util.CustomWebViewClient;
import com.lanraren.util.LogUtil;
import com.lanraren.util.ToastUtils;
import com.lanraren.util.Util;
import com.winupon.andframe.bigapple.utils.Validators;

public class WebActivity extends BaseActivity {

    private RelativeLayout loadingLayout;

    private TextView titleView;

    private WebView webView;

    private ImageView loadingImage;

    private ProgressBar loadingBar;

    private RelativeLayout refreshLayout;

    private ImageView prevView;

    private ImageView nextView;

    /**
     * True from the first onPageStarted until the next onPageFinished; further starts in between
     * leave the loading views as they are.
     */
    private boolean hasLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);

        Bundle bundle = getIntent().getExtras();

        // Assumes the launching intent carries extras; a null or empty title hides the title view.
        initTitle(bundle.getString("title"));

        initLoading();

        // Runs after initLoading, so the views the client callbacks below touch are already set.
        initWebView(bundle.getString("url"));
    }

    private void initTitle(String title) {
        titleView = (TextView) findViewById(R.id.webTitleView);
        if (Validators.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    private void initLoading() {
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        loadingBar.setMax(100);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);

        // Started once here; the linear interpolator gives the spin an even speed.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        loadingImage.startAnimation(operatingAnim);

        refreshLayout = (RelativeLayout) findViewById(R.id.refreshLayout);
        // Tapping the retry panel reloads, and onPageStarted then hides the panel again.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    private void initWebView(String url) {
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webView.setWebViewClient(new CustomWebViewClient() {
            // Updates the footer buttons from the history as it stands when a navigation is
            // requested, then leaves the override decision to the parent client.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                prevView.setEnabled(webView.canGoBack());
                nextView.setEnabled(webView.canGoForward());
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hasLoading = false;
                loadingLayout.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                // refreshLayout becomes visible only in onReceivedError, so a failed load ends
                // with the retry panel showing in place of the WebView.
                if (refreshLayout.getVisibility() == View.VISIBLE) {
                    webView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only the first start of a load resets the views, and super.onPageStarted is
                // called only then.
                if (!hasLoading) {
                    hasLoading = true;
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Starts the bar at 1 of the maximum of 100 set in initLoading.
                    loadingBar.setProgress(1);
                    loadingBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The toast appears only when Util reports no network, while the retry panel and
                // the log entry follow every error.
                if (!Util.hasNetwork(WebActivity.this)) {
                    ToastUtils.displayTextShort(WebActivity.this, "网络连接失败!");
                }
                refreshLayout.setVisibility(View.VISIBLE);
                LogUtil.error("加载失败地址:" + failingUrl + "。描述：" + description);
                view.loadUrl("javascript:document.body.innerHTML=\"\"");
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes every long press, so the WebView's default long-press
                // handling does not run.
                return true;
            }
        });

        LinearLayout footerLayout = (LinearLayout) findViewById(R.id.footerLayout);
        footerLayout.setVisibility(View.VISIBLE);

        prevView = (ImageView) findViewById(R.id.footerPrevView);
        // Nothing has loaded yet, so both buttons reflect an empty history until
        // shouldOverrideUrlLoading updates them.
        prevView.setEnabled(webView.canGoBack());
        prevView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The guards make taps harmless when the history has no entry in that direction.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        nextView = (ImageView) findViewById(R.id.footerNextView);
        nextView.setEnabled(webView.canGoForward());
        nextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        ImageView refreshView = (ImageView) findViewById(R.id.footerRefreshView);
        refreshView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    private String completeUrl(String url) {
        if (Validators.isEmpty(url)) {
            return "";
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }

    protected void onResume() {
        super.onResume();

        Bundle bundle = getIntent().getExtras();
        String oldUrl = webView.getOriginalUrl();
        // getOriginalUrl() is null before anything has loaded; it is mapped to "" so the
        // comparison below always has a value.
        oldUrl = oldUrl == null ? "" : oldUrl;
        String url = bundle.getString("url");
        // Loads only when the completed extra differs from the URL the page was loaded from
        // (before any redirect), so coming back to the activity does not reload the same page.
        if (!Validators.isEmpty(url) && !completeUrl(url).equals(oldUrl)) {
            // The completed URL, not the raw extra, is both compared and loaded, so a scheme-less
            // extra matches the WebView's original URL on later resumes.
            webView.loadUrl(completeUrl(url), Util.buildStaticHeaders(this));
        }

        // The title is reapplied on every resume with the same rule as initTitle.
        String title = bundle.getString("title");
        if (Validators.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }
}
