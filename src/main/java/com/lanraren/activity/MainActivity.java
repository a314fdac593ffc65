/*
 * Runs the main screen: a pull-to-refresh WebView showing a local index.html, with a sliding
 * right-hand drawer for account, contributing, settings, night mode and about. A refresh can start
 * three ways: the pull gesture (onRefresh), a tap on the retry layout, or the page calling
 * refresh() through the JavaScript bridge. Each one starts an IndexRefreshThread, which fetches
 * index data on a background thread and posts the outcome to the handler. The handler is how
 * background threads reach the UI: head bitmaps, pull-mode changes and refresh results. Night mode
 * is saved through SettingModel, mirrored in the night-mode item's tag, and applied by the change*
 * methods.
 */
package com.lanraren.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quareria.R;
import com.lanraren.common.Constants;
import com.lanraren.entity.Index;
import com.lanraren.entity.Setting;
import com.lanraren.entity.User;
import com.lanraren.enums.MessageType;
import com.lanraren.model.IndexModel;
import com.lanraren.model.SettingModel;
import com.lanraren.model.UserModel;
import com.lanraren.thirdparty.menudrawer.MenuDrawer;
import com.lanraren.thirdparty.menudrawer.MenuDrawer.Type;
import com.lanraren.thirdparty.menudrawer.Position;
import com.lanraren.thirdparty.pulltorefresh.ILoadingLayout;
import com.lanraren.thirdparty.pulltorefresh.PullToRefreshBase;
import com.lanraren.thirdparty.pulltorefresh.PullToRefreshBase.Mode;
import com.lanraren.thirdparty.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.lanraren.thirdparty.pulltorefresh.PullToRefreshWebView;
import com.lanraren.util.BitmapUtils;
import com.lanraren.util.CustomJavascriptInterface;
import com.lanraren.util.CustomWebChromeClient;
import com.lanraren.util.CustomWebViewClient;
import com.lanraren.util.FileUtil;
import com.lanraren.util.JsonUtils;
import com.lanraren.util.LogUtil;
import com.lanraren.util.StringUtil;
import com.lanraren.util.ToastUtils;
import com.lanraren.util.Util;
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends Activity implements
		OnRefreshListener<WebView> {

	/**
	 * Menu item id that onOptionsItemSelected maps to opening or closing the drawer.
	 */
	private static final int MENU_OVERFLOW = Menu.FIRST;

	private MenuDrawer menuDrawer;
	private TextView accountName;
	private ImageView accountHead;
	private ImageView nightModelImage;
	private TextView nightModelText;

	private IndexModel indexModel;
	private SettingModel settingModel;
	private UserModel userModel;

	private RelativeLayout nightModelLayout;

	private WebView webView;
	private RelativeLayout mainLayout;

	/**
	 * Set by the first back press and cleared by the second, which then opens the home screen;
	 * nothing else resets it, so the second press may come at any later time.
	 */
	private boolean goHome = false;

	private ProgressBar loadingBar;
	private RelativeLayout loadingLayout;
	/**
	 * True from the first onPageStarted until onPageFinished, so the loading overlay is reset only
	 * once per page load.
	 */
	private boolean hasLoading;

	private PullToRefreshWebView pullRefreshWebView;
	private ILoadingLayout pullLoadingLayout;

	private ImageView loadingImage;

	private RelativeLayout refreshLayout;
	private ImageView refreshImage;
	private TextView refreshText;

	/**
	 * Values for Message.what read by handler; each kind carries a different object type in
	 * Message.obj.
	 */
	public static final int MSG_WHAT_UPDATE_NAME = 0;
	public static final int MSG_WHAT_UPDATE_HEAD = 1;
	public static final int MSG_WHAT_PULL_REFRESH = 2;
	public static final int MSG_WHAT_REFRESH_RESULT = 3;

	/**
	 * True when a refresh was started by the retry tap or by the page's refresh() call; false for
	 * the pull gesture. The handler calls onRefreshComplete only when it is false, because only
	 * the pull gesture puts the view into its refreshing state.
	 */
	private boolean clickRefresh = false;

	private RelativeLayout topBarLayout;

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		// Must run before any content is attached; the content view is set later in initRightMenu.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		indexModel = new IndexModel(this);
		settingModel = new SettingModel(this);
		userModel = new UserModel(this);

		initRightMenu();
		initLoading();
		initWebView();
		initLogin();
	}

	private void initLoading() {
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		loadingBar.setMax(100);

		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		loadingImage = (ImageView) findViewById(R.id.loadingImage);
		// The loading image spins with a linear interpolator so it turns at a constant speed.
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		loadingImage.startAnimation(operatingAnim);

		refreshLayout = (RelativeLayout) findViewById(R.id.refreshLayout);
		// The retry layout only becomes visible after onReceivedError, so this tap re-runs the
		// index refresh after a failed load.
		refreshLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重新加载
				clickRefresh = true;
				new Thread(new IndexRefreshThread()).start();
			}
		});
		refreshImage = (ImageView) findViewById(R.id.refreshImage);
		refreshText = (TextView) findViewById(R.id.refreshText);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 判断是否是消息跳转
		Bundle extras = this.getIntent().getExtras();
		// When this returns early, the user info and the last-refresh label are not updated on
		// this resume.
		if (extras != null) {
			com.lanraren.entity.Message message = (com.lanraren.entity.Message) extras.get("message");
			if (message != null
					&& (message.getMessageType() == MessageType.PUSH_CONTENT || message
							.getMessageType() == MessageType.SHARE_CONTENT)) {
				// 获取消息，跳转到详情界面
				// 立马remove，避免app停留在主页再次出现
				this.getIntent().removeExtra("message");
				startActivity(new Intent(this, DetailActivity.class).putExtra(
						"message", message));
				return;
			}
		}

		// Runs on every resume, so login or profile changes made in other screens show up here.
		// Together with onCreate, this means a first launch runs initLogin twice.
		initLogin();

		// 更新刷新提示
		pullLoadingLayout.setLastUpdatedLabel(StringUtil
				.buildLatestRefresh(indexModel.getIndexInfoFromLocal()
						.getLatestRefresh()));
	}

	/**
	 * Reads the current user and pushes it to both drawer views; each update method returns early
	 * if its view has not been looked up yet.
	 */
	private void initLogin() {
		User user = userModel.getUser();
		updateUserName(user);
		updateUserHead(user);
	}

	/**
	 * Handles three cases. With no user id it shows the default drawable. If a cached file exists
	 * at USER_HEAD_PATH/<id>.jpg, for example ".../42.jpg" for id "42", that file is decoded here
	 * and posted. Otherwise a thread downloads the image from the head URL, saves it at 99 by 99
	 * when it arrives, and posts it either way.
	 */
	private void updateUserHead(final User user) {
		if (accountHead != null) {
			if (Validators.isEmpty(user.getUserId())) {
				// 设置为默认头像
				accountHead
						.setImageBitmap(BitmapUtils
								.convertDrawable2BitmapSimple(MainActivity.this
										.getResources().getDrawable(
												R.drawable.right_menu_head)));
			} else {
				final String headPath = Constants.USER_HEAD_PATH + "/"
						+ user.getUserId() + ".jpg";
				File file = new File(headPath);
				if (file.exists()) {
					// 加载本地头像
					Message msg = new Message();
					msg.obj = BitmapUtils
							.convertDrawable2BitmapSimple(Drawable
									.createFromPath(headPath));
					msg.what = MSG_WHAT_UPDATE_HEAD;
					handler.sendMessage(msg);
				} else {
					// 去下载头像
					new Thread() {
						@Override
						public void run() {
							// Same prepare, quit, loop pattern as IndexRefreshThread.
							Looper.prepare();
							Bitmap bitmap = BitmapUtils
									.getHttpBitmap(user.getHeadUrl());
							// 保存头像
							if (bitmap != null) {
								BitmapUtils.saveBitmap2FileName(bitmap,
										headPath, 99, 99);
							}
							// The bitmap may be null after a failed download; the handler sets the
							// view only when toRoundBitmap returns a non-null result.
							Message msg = new Message();
							msg.what = MSG_WHAT_UPDATE_HEAD;
							msg.obj = bitmap;
							handler.sendMessage(msg);
							Looper.myLooper().quit();
							Looper.loop();
						}
					}.start();
				}
			}
		}
	}

	/**
	 * With no user id it shows the default account label string; otherwise it shows the nickname.
	 */
	private void updateUserName(User user) {
		if (accountName != null) {
			accountName
					.setText(Validators.isEmpty(user.getUserId()) ? getString(R.string.rightMenuAccountName)
							: user.getNickName());
		}
	}

	/**
	 * Must run after initLoading, because changeLoadingLayout restyles loadingImage and the retry
	 * views set up there.
	 */
	private void initWebView() {
		pullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.mainWebView);
		pullRefreshWebView.setOnRefreshListener(this);
		pullRefreshWebView.setMode(Mode.PULL_FROM_START);
		pullRefreshWebView.setPullToRefreshOverScrollEnabled(false);

		Index index = indexModel.getIndexInfoFromLocal();
		Setting setting = settingModel.getSetting();

		// 设置加载提示
		pullLoadingLayout = pullRefreshWebView.getLoadingLayoutProxy();
		pullLoadingLayout.setLastUpdatedLabel(StringUtil
				.buildLatestRefresh(index.getLatestRefresh()));
		changeLoadingLayout(setting.getNightModel());

		webView = pullRefreshWebView.getRefreshableView();

		WebSettings settings = webView.getSettings();

		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		// Cached content is used whenever present, even if expired, and the network is used only
		// as a fallback.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 设置WebView的滚动条样式为webView内容区域
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Page scripts reach this object under the name "Android"; CustomJavascriptInterface
		// decides which methods the page can call.
		webView.addJavascriptInterface(
				new MainJavascriptInterface(this, webView), "Android");

		webView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// onReceivedError fires before this, so a visible retry layout here means the load
				// failed, and the WebView is hidden to leave only the retry prompt.
				hasLoading = false;
				loadingLayout.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				if (refreshLayout.getVisibility() == View.VISIBLE) {
					webView.setVisibility(View.GONE);
				} else {
					webView.setVisibility(View.VISIBLE);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// onPageStarted can fire more than once for one load, for example on redirects.
				// The guard shows the overlay and resets the bar only the first time; super is
				// also skipped on repeat calls.
				if (!hasLoading) {
					hasLoading = true;
					loadingLayout.setVisibility(View.VISIBLE);
					// Starts at 1 of the maximum 100 so the bar is visible at once; the same bar
					// is passed to CustomWebChromeClient below.
					loadingBar.setProgress(1);
					loadingBar.setVisibility(View.VISIBLE);
					webView.setVisibility(View.VISIBLE);
					refreshLayout.setVisibility(View.GONE);
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (!Util.hasNetwork(MainActivity.this)) {
					ToastUtils.displayTextShort(MainActivity.this, "网络连接失败!");
				}
				// The "network failed" toast is shown only when there is no network at all, but
				// the retry layout appears for any load error.
				refreshLayout.setVisibility(View.VISIBLE);
				LogUtil.error("加载失败地址:" + failingUrl + "。描述：" + description);
				// Clears the page body so the failed page's content is not left showing under the
				// retry prompt.
				view.loadUrl("javascript:document.body.innerHTML=\"\"");
			}
		});

		webView.setWebChromeClient(new CustomWebChromeClient(loadingBar));

		// 长按屏蔽
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's own long-press handling
				// never runs.
				return true;
			}
		});

		// Called here rather than in initRightMenu because webView is only assigned in this
		// method.
		changeWebViewBackground(setting.getNightModel());

		TextView indexName = (TextView) findViewById(R.id.indexName);
		if (!Validators.isEmpty(index.getName())) {
			indexName.setText(index.getName());
		}

		// IndexRefreshThread reloads this same local file after new resources are unpacked.
		webView.loadUrl("file://" + Constants.HTML_PATH + "index.html");
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		// The pull gesture leaves the view refreshing, so clickRefresh must be false for the
		// handler to end that state.
		clickRefresh = false;
		new Thread(new IndexRefreshThread()).start();
	}

	/**
	 * Unpacks the bundled resource.zip asset into RESOURCE_PATH only when its template/ folder is
	 * missing. It makes up to three attempts, stops after the first one that does not throw, and
	 * logs each failure. It runs on the refresh thread, not the UI thread.
	 */
	private void unzipResource() {
		File resourcePath = new File(Constants.RESOURCE_PATH + "template/");
		if (!resourcePath.exists()) {
			// 拷贝配置文件等静态资源
			AssetManager assetManager = this.getAssets();
			// 重试解压3次
			for (int i = 0; i < 3; i++) {
				try {
					InputStream inputStream = assetManager
							.open("resource.zip");
					FileUtil.unzipFile(inputStream, Constants.RESOURCE_PATH);
					break;
				} catch (Exception e) {
					LogUtil.error(e);
				}
			}
		}
	}

	private void initRightMenu() {
		// TOUCH_MODE_FULLSCREEN is the initial value; disableSliding switches it with TOUCH_MODE_NONE.
		menuDrawer = MenuDrawer.attach(this, Type.BEHIND, Position.END, 0);
		menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		menuDrawer.setContentView(R.layout.main);
		menuDrawer.setMenuView(R.layout.right_menu);

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		changeBackgroundColor(settingModel.getSetting().getNightModel());

		topBarLayout = (RelativeLayout) findViewById(R.id.topBarLayout);
		changeTopBarBackground(settingModel.getSetting().getNightModel());
		// A tap on the top bar scrolls the page to the top. On HONEYCOMB and later this is a 400
		// ms animation of scrollY from its current value to 0; earlier versions jump straight
		// there.
		topBarLayout.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ObjectAnimator anim = ObjectAnimator.ofInt(webView,
							"scrollY", webView.getScrollY(), 0);
					anim.setDuration(400);
					anim.start();
				} else {
					webView.scrollTo(0, 0);
				}
			}
		});

		ImageView menuIcon = (ImageView) findViewById(R.id.menu_icon);
		menuIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDrawer.toggleMenu();
			}
		});

		// 发帖、设置界面事件
		accountHead = (ImageView) findViewById(R.id.accountHead);
		accountName = (TextView) findViewById(R.id.accountName);
		User user = userModel.getUser();
		// Only signed-in users are applied here; initLogin later covers the signed-out defaults.
		if (!Validators.isEmpty(user.getUserId())) {
			updateUserName(user);
			updateUserHead(user);
		}

		// Shared by the head and name views. It reads the user again at click time, so it opens
		// LoginActivity or AccountActivity according to the login state at that moment.
		OnClickListener accountListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断是否登录账户
				User user = userModel.getUser();
				if (Validators.isEmpty(user.getUserId())) {
					startActivity(new Intent(MainActivity.this,
							LoginActivity.class));
				} else {
					startActivity(new Intent(MainActivity.this,
							AccountActivity.class));
				}
			}
		};
		accountHead.setOnClickListener(accountListener);
		accountName.setOnClickListener(accountListener);

		// 增加投稿功能
		RelativeLayout contributeLayout = (RelativeLayout) findViewById(R.id.rightMenuContribute);
		contributeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this,
						ContributeActivity.class));
			}
		});

		RelativeLayout settingLayout = (RelativeLayout) findViewById(R.id.rightMenuSetting);
		settingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this,
						SettingActivity.class));
			}
		});

		// 设置夜间模式
		nightModelLayout = (RelativeLayout) findViewById(R.id.rightMenuNightModel);
		nightModelImage = (ImageView) findViewById(R.id.rightMenuNightModelImg);
		nightModelText = (TextView) findViewById(R.id.rightMenuNightModelText);
		boolean nightModel = settingModel.getSetting().getNightModel();
		// Also sets the tag that the click handler below reads with getTag().equals, so this must
		// run before any click.
		changeModel(nightModel);

		nightModelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the state stored in the tag. For example, tag "day" gives true, so night
				// mode is saved, every view is restyled, and the page receives changeModel(1).
				boolean nightModel = !nightModelLayout.getTag().equals("night");
				Setting setting = settingModel.getSetting();
				setting.setNightModel(nightModel);
				settingModel.saveSetting(setting);

				changeModel(nightModel);
				changeBackgroundColor(nightModel);
				changeTopBarBackground(nightModel);
				changeWebViewBackground(nightModel);
				changeLoadingLayout(nightModel);

				webView.loadUrl("javascript:changeModel("
						+ (nightModel ? 1 : 0) + ")");
			}
		});

		RelativeLayout aboutLayout = (RelativeLayout) findViewById(R.id.rightMenuAbout);
		aboutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, AboutActivity.class));
			}
		});
	}

	/**
	 * The item always offers the opposite mode: in night mode it shows the day icon and label, and
	 * the reverse in day mode. The tag records the current mode as "night" or "day".
	 */
	private void changeModel(boolean nightModel) {
		if (nightModel) {
			nightModelLayout.setTag("night");
			nightModelImage.setImageDrawable(getResources().getDrawable(
					R.drawable.right_menu_day));
			nightModelText
					.setText(getString(R.string.rightMenuDayModel));
		} else {
			nightModelLayout.setTag("day");
			nightModelImage.setImageDrawable(getResources().getDrawable(
					R.drawable.right_menu_night));
			nightModelText
					.setText(getString(R.string.rightMenuNightModel));
		}
	}

	private void changeTopBarBackground(boolean nightModel) {
		if (nightModel) {
			topBarLayout.setBackgroundResource(R.drawable.night_top_bar);
		} else {
			topBarLayout.setBackgroundResource(R.drawable.top_bar);
		}
	}

	private void changeWebViewBackground(boolean nightModel) {
		if (nightModel) {
			webView.setBackgroundColor(getResources().getColor(
					R.drawable.night_background_color));
		} else {
			webView.setBackgroundColor(getResources().getColor(
					R.drawable.white));
		}
	}

	private void changeBackgroundColor(boolean nightModel) {
		if (nightModel) {
			mainLayout.setBackgroundColor(getResources().getColor(
					R.drawable.night_background_color));
		} else {
			mainLayout.setBackgroundColor(getResources().getColor(
					R.drawable.white));
		}
	}

	/**
	 * Restyles the pull header's text, subtext and spinner drawable, the central loading image,
	 * and the retry image and text for the given mode.
	 */
	private void changeLoadingLayout(boolean nightModel) {
		if (nightModel) {
			pullLoadingLayout.setTextColor(getResources().getColor(
					R.drawable.night_refresh_text_color));
			pullLoadingLayout.setSubTextColor(getResources().getColor(
					R.drawable.night_refresh_subtext_color));
			pullLoadingLayout.setLoadingDrawable(getResources().getDrawable(
					R.drawable.night_refresh));

			loadingImage.setImageDrawable(getResources().getDrawable(
					R.drawable.night_loading));

			refreshImage.setImageDrawable(getResources().getDrawable(
					R.drawable.night_click_refresh));
			refreshText.setTextColor(getResources().getColor(
					R.drawable.night_refresh_text_color));
		} else {
			pullLoadingLayout.setTextColor(getResources().getColor(
					R.drawable.refresh_text_color));
			pullLoadingLayout.setSubTextColor(getResources().getColor(
					R.drawable.refresh_subtext_color));
			pullLoadingLayout.setLoadingDrawable(getResources().getDrawable(
					R.drawable.refresh));

			loadingImage.setImageDrawable(getResources().getDrawable(
					R.drawable.loading));

			refreshImage.setImageDrawable(getResources().getDrawable(
					R.drawable.click_refresh));
			refreshText.setTextColor(getResources().getColor(
					R.drawable.refresh_text_color));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_OVERFLOW:
			// Other items fall through to the default handling below.
			menuDrawer.toggleMenu();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		final int drawerState = menuDrawer.getDrawerState();
		// A back press while the drawer is open or opening only closes the drawer; it does not
		// count toward the two-press exit.
		if (drawerState == MenuDrawer.STATE_OPEN
				|| drawerState == MenuDrawer.STATE_OPENING) {
			menuDrawer.closeMenu();
			return;
		}

		if (!goHome) {
			goHome = true;
			// The first press shows a toast asking for a second press, which then goes to the home
			// screen.
			ToastUtils.displayTextShort(this, "再按一次返回桌面");
		} else {
			goHome = false;
			// Starts the home launcher instead of finishing this activity, so it stays in the back
			// stack.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bridge object exposed to the page as "Android". refresh() behaves like the retry tap.
	 * disableSliding turns off both the pull gesture and the drawer swipe while the page needs
	 * horizontal or vertical touches.
	 */
	private class MainJavascriptInterface extends CustomJavascriptInterface {

		public MainJavascriptInterface(Activity activity, WebView webView) {
			super(activity, webView);
		}

		@Override
		protected void refresh() {
			clickRefresh = true;
			new Thread(new IndexRefreshThread()).start();
		}

		@Override
		protected void disableSliding(JSONObject jsonObject) {
			// Reads "disabled" with false as the default. For example, {"disabled":true} gives
			// Mode.DISABLED and TOUCH_MODE_NONE, while a missing key gives PULL_FROM_START and
			// TOUCH_MODE_FULLSCREEN.
			boolean disabled = JsonUtils.getBoolean(jsonObject, "disabled",
					false);
			// The pull-mode change goes through the handler so it runs on the main thread.
			Message msg = new Message();
			msg.obj = disabled;
			msg.what = MSG_WHAT_PULL_REFRESH;
			handler.sendMessage(msg);

			if (disabled) {
				menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
			} else {
				menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
			}
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is being built on the main
	 * thread, so handleMessage runs there. This is what lets the background threads above update
	 * views through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_UPDATE_NAME) {
				updateUserName((User) msg.obj);
			} else if (msg.what == MSG_WHAT_UPDATE_HEAD) {
				// obj is the decoded or downloaded Bitmap, which may be null when a download
				// fails.
				Bitmap head = Util.toRoundBitmap((Bitmap) msg.obj);
				if (head != null) {
					accountHead.setImageBitmap(head);
				}
			} else if (msg.what == MSG_WHAT_PULL_REFRESH) {
				// A mode request that arrives during a pull refresh is dropped, not deferred, so
				// the header is never disabled in the middle of a refresh.
				if (!pullRefreshWebView.isRefreshing()) {
					// 不是刷新状态，进行更新
					boolean disabled = Boolean.parseBoolean(msg.obj.toString());
					if (disabled) {
						pullRefreshWebView.setMode(Mode.DISABLED);
					} else {
						pullRefreshWebView.setMode(Mode.PULL_FROM_START);
					}
				}
			} else if (msg.what == MSG_WHAT_REFRESH_RESULT) {
				// 刚刚更新
				if (Boolean.parseBoolean(msg.obj.toString())) {
					// The label changes only on success, but the refresh is completed either way
					// so the pull header never stays stuck.
					pullLoadingLayout.setLastUpdatedLabel("刚刚更新");
				}
				if (!clickRefresh) {
					pullRefreshWebView.onRefreshComplete();
				}
			}
		}
	};

	/**
	 * Runs one index refresh on a background thread. No network, or a result of 0 from
	 * getIndexPageData, is a failure. Any other result is a success; a result of 1 also unpacks
	 * resources and reloads index.html. Every path ends by posting MSG_WHAT_REFRESH_RESULT.
	 */
	private class IndexRefreshThread implements Runnable {
		@Override
		public void run() {
			// ToastUtils shows its messages on the main thread; the Looper is quit before loop(),
			// so the thread ends when the refresh is done.
			Looper.prepare();
			boolean success = false;
			// 刷新首页数据
			if (!Util.hasNetwork(MainActivity.this)) {
				ToastUtils.displayTextShort(MainActivity.this, "刷新失败，请检查网络连接!");
			} else {
				int result = indexModel.getIndexPageData();
				if (result == 0) {
					ToastUtils.displayTextShort(MainActivity.this, "刷新失败!");
				} else {
					success = true;
					if (result == 1) {
						// Runs before the reload is posted, so the reloaded page can use the
						// unpacked files.
						unzipResource();
						// WebView calls have to run on the UI thread, so both loadUrl calls are
						// posted there.
						runOnUiThread(new Runnable() {
							public void run() {
								webView.loadUrl("file://" + Constants.HTML_PATH
										+ "index.html");
							}
						});
					}
					// 刷新页面
					Map<String, Object> map = new HashMap<String, Object>();
					// On Wi-Fi, images are always allowed; otherwise the saved word-model setting
					// decides. For example, on mobile data with word model on, the state is
					// {"noImage":true} and the page receives
					// _block_loadMore_getState('{"noImage":true}').
					map.put("noImage", Util.isWifi(MainActivity.this) ? false : new SettingModel(
							MainActivity.this).getSetting().getWordModel());
					final String state = new JSONObject(map).toString();
					runOnUiThread(new Runnable() {
						public void run() {
							webView.loadUrl("javascript:_block_loadMore_getState('"+state+"');");
						}
					});
					ToastUtils.displayTextShort(MainActivity.this, "刷新成功!");
				}
			}
			Message message = new Message();
			message.obj = success;
			message.what = MSG_WHAT_REFRESH_RESULT;
			handler.sendMessage(message);

			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
