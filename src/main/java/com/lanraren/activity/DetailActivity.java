/*
 * Shows a web page with a loading overlay, a tap-to-retry panel on load errors, and a share grid
 * that the page itself can open. onCreate takes the address from a Message extra or a plain url
 * extra, records the content id, then wires the loading views, the WebView and the grid in that
 * order. onResume loads the address whenever it differs from what the WebView holds. Page script
 * calls showShare through the bridge, which stores a Share and reveals the grid; a tapped tile
 * sends it to one service and reports the share on a background thread. Comment results from
 * onActivityResult go to the page's addComment function.
 */
package com.lanraren.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quareria.R;
import com.lanraren.entity.Message;
import com.lanraren.entity.Share;
import com.lanraren.entity.User;
import com.lanraren.helper.SinaWeiboHelper;
import com.lanraren.helper.TencentQQHelper;
import com.lanraren.helper.WXHelper;
import com.lanraren.helper.WeiboTokenKeeper;
import com.lanraren.model.ContentModel;
import com.lanraren.util.CustomJavascriptInterface;
import com.lanraren.util.CustomWebChromeClient;
import com.lanraren.util.CustomWebViewClient;
import com.lanraren.util.JsonUtils;
import com.lanraren.util.LogUtil;
import com.lanraren.util.ToastUtils;
import com.lanraren.util.Util;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DetailActivity extends BaseActivity {

	/**
	 * Parallel arrays: entry i of each forms grid tile i, and share(position) dispatches on that
	 * same index, so reordering either array changes which service a tile reaches.
	 */
	private static final int[] SHARE_IMAGES = { R.drawable.share_sina, R.drawable.share_qq,
			R.drawable.share_qzone, R.drawable.share_wechat, R.drawable.share_wechatmoments };
	private static final String[] SHARE_LABELS = { "微博", "QQ", "QQ空间", "微信", "朋友圈" };

	/**
	 * Set by the first onPageStarted of a load and cleared by onPageFinished; while it is set,
	 * further start callbacks leave the overlay and the retry panel untouched.
	 */
	private boolean hasLoading;

	private String url;
	private String contentId;
	/**
	 * Written on the UI thread by the bridge's showShare just before the grid is shown, then
	 * handed to whichever helper the tapped tile picks.
	 */
	private Share share;

	private WebView webView;
	private ProgressBar loadingBar;
	private RelativeLayout loadingLayout;
	private RelativeLayout refreshLayout;
	private TextView shareText;
	private GridView shareGridView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);

		final Bundle bundle = getIntent().getExtras();
		final Message message = (Message) bundle.get("message");
		// A Message extra wins; the plain url string is read only when no Message is present.
		url = message != null ? message.getUrl() : bundle.getString("url");
		if (!Validators.isEmpty(url) && !url.contains("://")) {
			url = "http://" + url;
		}
		contentId = bundle.getString("contentId");
		// A missing id becomes the empty string, so the share report and the check below never see
		// null.
		if (contentId == null) {
			contentId = "";
		}
		if (!Validators.isEmpty(contentId)) {
			new ContentModel(this).add(contentId);
		}

		// Order matters: initWebView passes loadingBar to the chrome client, and its callbacks use
		// loadingLayout and refreshLayout, so initLoading must run first.
		initLoading();
		initWebView();
		initShare();
	}

	private void initLoading() {
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		loadingBar.setMax(100);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		final ImageView loadingImage = (ImageView) findViewById(R.id.loadingImage);
		final Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading);
		operatingAnim.setInterpolator(new LinearInterpolator());
		loadingImage.startAnimation(operatingAnim);

		refreshLayout = (RelativeLayout) findViewById(R.id.refreshLayout);
		// Tapping the retry panel reloads; that load's onPageStarted hides the panel and shows the
		// overlay again.
		refreshLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				webView.reload();
			}
		});
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.detailWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void onPageFinished(final WebView view, final String url) {
				hasLoading = false;
				loadingLayout.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				// If onReceivedError showed the retry panel during this load, the WebView stays
				// hidden so only the panel is seen.
				webView.setVisibility(refreshLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				if (!hasLoading) {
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
				// The toast appears only without a network, but the retry panel is shown for every
				// error, and the page body is then set to an empty string.
				if (!Util.hasNetwork(DetailActivity.this)) {
					ToastUtils.displayTextShort(DetailActivity.this, "网络连接失败!");
				}
				refreshLayout.setVisibility(View.VISIBLE);
				LogUtil.error("加载失败地址:" + failingUrl + "。描述：" + description);
				view.loadUrl("javascript:document.body.innerHTML=\"\"");
			}
		});
		webView.setWebChromeClient(new CustomWebChromeClient(loadingBar));
		// Returning true consumes every long press, so the WebView's own long-press handling never
		// runs.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				return true;
			}
		});
		webView.addJavascriptInterface(new DetailJavascriptInterface(this, webView), "Android");

		// The background colour is picked by the night-mode setting before any page loads.
		webView.setBackgroundColor(getResources().getColor(settingModel.getSetting().getNightModel()
				? R.drawable.night_background_color : R.drawable.white));

		findViewById(R.id.toTopView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				webView.scrollTo(0, 0);
			}
		});
	}

	private void initShare() {
		shareText = (TextView) findViewById(R.id.shareText);
		shareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showSharePanel(false);
			}
		});

		final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < SHARE_IMAGES.length; i++) {
			final Map<String, Object> item = new HashMap<String, Object>();
			item.put("image", SHARE_IMAGES[i]);
			item.put("text", SHARE_LABELS[i]);
			items.add(item);
		}
		shareGridView = (GridView) findViewById(R.id.shareGridView);
		shareGridView.setAdapter(new SimpleAdapter(this, items, R.layout.share_item,
				new String[] { "image", "text" }, new int[] { R.id.shareItemImage, R.id.shareItemText }));
		shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				showSharePanel(false);
				share(position);
			}
		});
	}

	private void showSharePanel(final boolean show) {
		final int visibility = show ? View.VISIBLE : View.GONE;
		shareText.setVisibility(visibility);
		shareGridView.setVisibility(visibility);
	}

	// position 0..4: 微博, QQ, QQ空间, 微信, 朋友圈; the server's platform is position + 1
	private void share(final int position) {
		// Positions 3 and 4 both reach WXHelper; the flag is true only for 3, the 微信 tile, and
		// false for 4, the 朋友圈 tile.
		switch (position) {
			case 0:
				new SinaWeiboHelper(this, null).share(share, WeiboTokenKeeper.readAccessToken(this));
				break;
			case 1:
				new TencentQQHelper(this, null).share(share);
				break;
			case 2:
				new TencentQQHelper(this, null).shareToQzone(share);
				break;
			default:
				new WXHelper(this).share(share, position == 3);
				break;
		}
		// The report starts right after the helper call, on its own thread, and its result is not
		// checked.
		new Thread(new Runnable() {
			@Override
			public void run() {
				userModel.share(contentId, position + 1);
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back while the grid shows only closes the panel and consumes the key; otherwise normal
		// back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && shareGridView.getVisibility() == View.VISIBLE) {
			showSharePanel(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == COMMENT_RESULT_CODE && data != null) {
			final Bundle extras = data.getExtras();
			if (extras != null) {
				final Map<String, String> comment = new HashMap<String, String>();
				comment.put("contentId", extras.getString("contentId"));
				comment.put("content", extras.getString("content"));
				// optionType is an int extra turned into text; when absent, Bundle.getInt gives 0,
				// so the value is "0".
				comment.put("optionType", extras.getInt("optionType") + "");
				comment.put("commentId", extras.getString("commentId"));

				final User user = getLoginUser();
				comment.put("nickName", user.getNickName());
				comment.put("userId", user.getUserId());
				comment.put("headUrl", user.getHeadUrl());

				// Backslashes are doubled before single quotes are escaped, so the JSON survives
				// inside the single-quoted JavaScript literal: it's becomes it\'s, and a JSON
				// escape \n becomes \\n, which the literal turns back into \n. Escaping quotes
				// first would double their new backslashes.
				final String json = new JSONObject(comment).toString()
						.replace("\\", "\\\\").replace("'", "\\'");
				webView.loadUrl("javascript:addComment('" + json + "')");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		final String oldUrl = webView.getOriginalUrl();
		// The first resume loads url because nothing has loaded yet; later resumes, such as after
		// another activity returns a result, load it again only when the WebView's original URL
		// has changed.
		if (!Validators.isEmpty(url) && !url.equals(oldUrl)) {
			webView.loadUrl(url, Util.buildStaticHeaders(this));
		}
	}

	private class DetailJavascriptInterface extends CustomJavascriptInterface {

		public DetailJavascriptInterface(final Activity activity, final WebView webView) {
			super(activity, webView);
		}

		@Override
		protected void showShare(final JSONObject jsonObject) {
			final Share s = new Share();
			s.setTitle(JsonUtils.getString(jsonObject, "title", ""));
			s.setContent(JsonUtils.getString(jsonObject, "content", ""));
			s.setUrl(JsonUtils.getString(jsonObject, "url", ""));
			s.setImage(JsonUtils.getString(jsonObject, "image", ""));
			s.setAppName(getString(R.string.app_name));
			// The field write and the panel change are posted to the UI thread, since this method
			// may be entered from another thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					share = s;
					showSharePanel(true);
				}
			});
		}
	}
}
