/*
 * Shows the contribute page in a WebView under a fixed title taken from string resources. onCreate
 * sets the title, starts the spinner overlay, then configures the WebView and loads the page right
 * away. The page URL is the configured base URL plus the contribute path, with a v flag that
 * reports night mode. The WebView client callbacks share the hasLoading flag to switch between the
 * loading overlay, the refresh panel and the WebView.
 */
package com.lanraren.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quareria.R;
import com.lanraren.common.Config;
import com.lanraren.common.URLConstants;
import com.lanraren.model.SettingModel;
import com.lanraren.util.CustomJavascriptInterface;
import com.lanraren.util.CustomWebChromeClient;
import com.lanraren.util.CustomWebViewClient;
import com.lanraren.util.LogUtil;
import com.lanraren.util.ToastUtils;
import com.lanraren.util.Util;

public class ContributeActivity extends BaseActivity {

	/**
	 * Set by the first onPageStarted of a load and cleared by onPageFinished, so later start
	 * events in the same load do not reset the overlay.
	 */
	private boolean hasLoading;

	private RelativeLayout refreshLayout;

	private RelativeLayout loadingLayout;
	private ProgressBar loadingBar;

	private ImageView loadingImage;

	private WebView webView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		initTitle();
		initLoading();
		// Runs after initLoading because the chrome client receives loadingBar, and the page load
		// at its end triggers the overlay callbacks.
		initWebView();
	}

	private void initTitle() {
		final TextView titleView = (TextView) findViewById(R.id.webTitleView);
		titleView.setText(getString(R.string.rightMenuContribute));
	}

	private void initLoading() {
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		loadingBar.setMax(100);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		loadingImage = (ImageView) findViewById(R.id.loadingImage);
		final Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.loading);
		final LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		loadingImage.startAnimation(operatingAnim);

		refreshLayout = (RelativeLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				webView.reload();
			}
		});
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void onPageFinished(final WebView view, final String url) {
				hasLoading = false;
				loadingLayout.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				// The refresh panel is visible only when onReceivedError fired for this load, so
				// the blanked WebView is kept hidden.
				if (refreshLayout.getVisibility() == View.VISIBLE) {
					webView.setVisibility(View.GONE);
				} else {
					webView.setVisibility(View.VISIBLE);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(final WebView view, final String url,
					final Bitmap favicon) {
				if (!hasLoading) {// 防止重复添加loading等
					hasLoading = true;
					loadingLayout.setVisibility(View.VISIBLE);
					loadingBar.setProgress(1);
					loadingBar.setVisibility(View.VISIBLE);
					webView.setVisibility(View.VISIBLE);
					refreshLayout.setVisibility(View.GONE);
					super.onPageStarted(view, url, favicon);
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(final WebView view, final int errorCode,
					final String description, final String failingUrl) {
				// A short toast is shown only when the device has no network. The refresh panel
				// appears for every load error.
				if (!Util.hasNetwork(ContributeActivity.this)) {
					ToastUtils
							.displayTextShort(ContributeActivity.this, "网络连接失败!");
				}
				refreshLayout.setVisibility(View.VISIBLE);
				LogUtil.error("加载失败地址:" + failingUrl + "。描述：" + description);
				// 用javascript隐藏系统定义的404页面信息
				view.loadUrl("javascript:document.body.innerHTML=\"\"");
			}
		});
		webView.setWebChromeClient(new CustomWebChromeClient(loadingBar));
		// Consuming the long press keeps the WebView's own long-press handling from running.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				return true;
			}
		});
		// Scripts on the page call this object through the global name Android.
		webView.addJavascriptInterface(new CustomJavascriptInterface(this,
				webView), "Android");

		if (settingModel.getSetting().getNightModel()) {
			webView.setBackgroundColor(getResources().getColor(
					R.drawable.night_background_color));
		} else {
			webView.setBackgroundColor(getResources().getColor(
					R.drawable.background_color));
		}

		String url = Config.getBaseUrl(this) + URLConstants.CONTRIBUTE_URL;
		// Picks the query separator. A path that already has "?" gets "&", otherwise "?" starts
		// the query. For example, ".../contribute" becomes ".../contribute?v=0" in day mode.
		if (url.indexOf("?") != -1) {
			url += "&";
		} else {
			url += "?";
		}
		// v is "1" when night mode is on and "0" otherwise, so the page can match the app's theme.
		url += "v="
				+ (new SettingModel(this).getSetting().getNightModel() ? "1"
						: "0");
		webView.loadUrl(url, Util.buildStaticHeaders(this));
	}
}
