/*
 * Shows a comments web page in a WebView, taking its title and URL from the launching intent's
 * extras. onCreate sets up the title, the spinner-and-progress overlay and the WebView callbacks,
 * but the page itself is loaded in onResume, and only when the requested URL differs from the one
 * the WebView already holds. The page callbacks share the hasLoading flag to switch between the
 * loading overlay, the refresh panel and the WebView. When a comment screen returns a result, the
 * comment and the logged-in user's fields are turned into JSON and handed to the page's addComment
 * script function.
 */
package com.lanraren.activity;

import android.content.Intent;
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
import com.lanraren.entity.User;
import com.lanraren.util.CustomJavascriptInterface;
import com.lanraren.util.CustomWebChromeClient;
import com.lanraren.util.CustomWebViewClient;
import com.lanraren.util.LogUtil;
import com.lanraren.util.ToastUtils;
import com.lanraren.util.Util;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentsActivity extends BaseActivity {

	/**
	 * True from the first onPageStarted of a load until onPageFinished clears it.
	 */
	private boolean hasLoading;

	private WebView webView;
	private RelativeLayout refreshLayout;

	private RelativeLayout loadingLayout;
	private ProgressBar loadingBar;

	private ImageView loadingImage;

	private TextView titleView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		final Bundle bundle = getIntent().getExtras();

		initTitle(bundle.getString("title"));
		initLoading();
		// Must run after initLoading, because the chrome client is given the loadingBar reference,
		// which is still null before initLoading.
		initWebView(bundle.getString("url"));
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
				// Clicking the refresh panel reloads the failed page, and onPageStarted then hides
				// the panel again.
				webView.reload();
			}
		});
	}

	private void initTitle(final String title) {
		titleView = (TextView) findViewById(R.id.webTitleView);
		titleView.setText(title);
	}

	private void initWebView(final String url) {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void onPageFinished(final WebView view, final String url) {
				hasLoading = false;
				loadingLayout.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				// The panel is visible here only if onReceivedError fired during this load, since
				// onPageStarted hid it, so the blanked page stays hidden behind it.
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
				// The toast appears only when there is no network. Other failures just show the
				// refresh panel.
				if (!Util.hasNetwork(CommentsActivity.this)) {
					ToastUtils.displayTextShort(CommentsActivity.this, "网络连接失败!");
				}
				refreshLayout.setVisibility(View.VISIBLE);
				LogUtil.error("加载失败地址:" + failingUrl + "。描述：" + description);
				// 用javascript隐藏系统定义的404页面信息
				view.loadUrl("javascript:document.body.innerHTML=\"\"");
			}
		});
		webView.setWebChromeClient(new CustomWebChromeClient(loadingBar));
		// Returning true consumes the long press, so the WebView's own long-press handling does
		// not run.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				return true;
			}
		});
		// Page scripts reach this object under the global name Android.
		webView.addJavascriptInterface(new CustomJavascriptInterface(this,
				webView), "Android");

		// The background matches the night-mode setting, so it shows in that color before the page
		// paints.
		if (settingModel.getSetting().getNightModel()) {
			webView.setBackgroundColor(getResources().getColor(
					R.drawable.night_background_color));
		} else {
			webView.setBackgroundColor(getResources().getColor(
					R.drawable.white));
		}
	}

	private String completeUrl(final String url) {
		if (Validators.isEmpty(url)) {
			return "";
		} else if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return "http://" + url;
		} else {
			return url;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Only results carrying extras are forwarded to the page. Other request codes are ignored.
		if (requestCode == COMMENT_RESULT_CODE && data != null) {
			final Bundle extras = data.getExtras();
			if (extras != null) {
				final Map<String, String> comment = new HashMap<String, String>();
				comment.put("contentId", extras.getString("contentId"));
				comment.put("content", extras.getString("content"));
				// The map holds only strings, so the int is turned into text, for example 2
				// becomes "2".
				comment.put("optionType", extras.getInt("optionType") + "");
				comment.put("commentId", extras.getString("commentId"));

				final User user = getLoginUser();

				comment.put("nickName", user.getNickName());
				comment.put("userId", user.getUserId());
				comment.put("headUrl", user.getHeadUrl());

				// escape for use inside a single-quoted JavaScript string
				final String json = new JSONObject(comment).toString()
						.replace("\\", "\\\\").replace("'", "\\'");
				// Backslashes are doubled before quotes are escaped, so the added quote escapes
				// are not doubled too. For example, it's becomes it\'s inside addComment('...').
				webView.loadUrl("javascript:addComment('" + json + "')");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		final Bundle bundle = getIntent().getExtras();
		// Before the first load the original URL is null. Comparing against "" instead makes the
		// first resume always load the page.
		String oldUrl = webView.getOriginalUrl();
		if (oldUrl == null) {
			oldUrl = "";
		}
		final String url = bundle.getString("url");
		if (!Validators.isEmpty(url) && !completeUrl(url).equals(oldUrl)) {
			webView.loadUrl(completeUrl(url), Util.buildStaticHeaders(this));
		}
		// The title is set again on every resume from the current intent extras.
		titleView.setText(bundle.getString("title"));
	}
}
