/*
 * Common base for the app's screens. onCreate reads the saved setting to pick the night or normal
 * theme, creates the UserModel and SettingModel that subclasses use, and enables swipe-back from
 * the left edge. Subclasses call super.onCreate before setContentView, so the theme is applied
 * before any view is inflated. The back key closes the screen with a slide animation.
 */
package com.lanraren.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.quareria.R;
import com.lanraren.entity.Setting;
import com.lanraren.entity.User;
import com.lanraren.model.SettingModel;
import com.lanraren.model.UserModel;
import com.lanraren.thirdparty.swipebacklayout.SwipeBackLayout;
import com.lanraren.thirdparty.swipebacklayout.app.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity {

	/**
	 * Subclass handlers use this value for a message that carries a Weibo user to bind.
	 */
	public static final int MSG_WHAT_BINDING = 1000;
	public static final int MSG_WHAT_BINDING_RESULT = 1001;
	public static final int COMMENT_RESULT_CODE = 1000;

	protected SwipeBackLayout swipeBackLayout;

	protected UserModel userModel;

	protected SettingModel settingModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settingModel = new SettingModel(this);
		Setting setting = settingModel.getSetting();
		if (setting.getNightModel()) {
			setTheme(R.style.BabaTheme_NightTheme);
		} else {
			setTheme(R.style.BabaTheme_NormalTheme);
		}

		userModel = new UserModel(this);

		initSwipeBackLayout();
	}

	protected void initSwipeBackLayout() {
		swipeBackLayout = getSwipeBackLayout();
		// Only a swipe that starts at the left edge begins the swipe-back gesture.
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
			@Override
			public void onScrollStateChange(int state, float scrollPercent) {
			}

			@Override
			public void onEdgeTouch(int edgeFlag) {
			}

			@Override
			public void onScrollOverThreshold() {
			}
		});
	}

	protected User getLoginUser() {
		return userModel.getUser();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Called right after finish() so the slide animation replaces the default exit
			// transition; returning true keeps super from handling the back key as well.
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
