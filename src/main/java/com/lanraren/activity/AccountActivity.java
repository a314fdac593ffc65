/*
 * Shows the logged-in user's name and round head image, binds or unbinds a Sina Weibo account, and
 * logs out. Weibo work runs through the handler, which is also given to SinaWeiboHelper. A
 * MSG_WHAT_BINDING message carrying a Weibo user starts bindingWeibo, whose worker thread posts
 * MSG_WHAT_BINDING_RESULT. Unbinding posts MSG_WHAT_UNBINDING. Each result updates the label on
 * the main thread. onActivityResult must forward results to weiboHelper so that authorization can
 * complete.
 */
package com.lanraren.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quareria.R;
import com.lanraren.common.Constants;
import com.lanraren.entity.User;
import com.lanraren.helper.SinaWeiboHelper;
import com.lanraren.helper.TencentQQHelper;
import com.lanraren.util.BitmapUtils;
import com.lanraren.util.ToastUtils;
import com.lanraren.util.Util;
import com.winupon.andframe.bigapple.utils.Validators;

public class AccountActivity extends BaseActivity {

	public static final int MSG_WHAT_UNBINDING = 1;
	/**
	 * Hides BaseActivity's field of the same name, so inside this class both bindingWeibo and the
	 * handler use 2; MSG_WHAT_BINDING still comes from BaseActivity as 1000.
	 */
	public static final int MSG_WHAT_BINDING_RESULT = 2;

	/**
	 * Static, so one helper is shared by every instance; each initBinding replaces it with a
	 * helper tied to that instance's handler.
	 */
	private static SinaWeiboHelper weiboHelper;

	private LinearLayout bindingSinaWeiboLayout;

	private TextView bindingSinaWeiboText;

	/**
	 * Created with no Looper argument while the activity is constructed on the main thread, so
	 * handleMessage runs there and can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_BINDING) {
				bindingWeibo(msg.obj);
			} else if (msg.what == MSG_WHAT_UNBINDING) {
				unbindingWeiboResult(Boolean.parseBoolean(msg.obj.toString()));
			} else if (msg.what == MSG_WHAT_BINDING_RESULT) {
				bindingWeiboResult(msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		initAccount();
		initBinding();
		initLogout();
	}

	private void initLogout() {
		Button logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userModel.logout();
				new TencentQQHelper(AccountActivity.this, null).logout();
				new SinaWeiboHelper(AccountActivity.this, null).logout();
				finish();
			}
		});
	}

	private void initBinding() {
		weiboHelper = new SinaWeiboHelper(this, handler);
		weiboHelper.setBinding(true);
		bindingSinaWeiboLayout = (LinearLayout) findViewById(R.id.bindingSinaWeiboLayout);

		User user = getLoginUser();
		bindingSinaWeiboText = (TextView) findViewById(R.id.bindingSinaWeiboText);
		// The label follows whether the stored user already has a Weibo uid: a non-empty uid
		// offers unbinding, and an empty one offers binding.
		if (!Validators.isEmpty(user.getBindingWeiboUid())) {
			bindingSinaWeiboText.setText(getString(R.string.accountUnbindingSinaWeibo));
		} else {
			bindingSinaWeiboText.setText(getString(R.string.accountBindingSinaWeibo));
		}

		bindingSinaWeiboLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the login user again at click time, so a bind or unbind done since
				// onCreate decides the action; the unbind call runs off the main thread.
				if (Validators.isEmpty(getLoginUser().getBindingWeiboUid())) {
					weiboHelper.login();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// prepare() lets code on this worker thread that needs a Looper run;
							// the Looper is quit before loop(), so loop() returns at once.
							Looper.prepare();
							boolean result = userModel.unbindingWeibo();
							Message msg = new Message();
							msg.obj = result;
							msg.what = MSG_WHAT_UNBINDING;
							// The result goes back through the handler so that
							// unbindingWeiboResult updates the label on the main thread.
							handler.sendMessage(msg);
							Looper.myLooper().quit();
							Looper.loop();
						}
					}).start();
				}
			}
		});

	}

	private void unbindingWeiboResult(boolean result) {
		if (!result) {
			ToastUtils.displayTextLong(this, "解绑失败");
		} else {
			bindingSinaWeiboText.setText(getString(R.string.accountBindingSinaWeibo));
			ToastUtils.displayTextLong(this, "解绑成功");
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed to the helper, whatever its requestCode.
		weiboHelper.authorizeCallBack(requestCode, resultCode, data);
	}

	private void initAccount() {
		User user = getLoginUser();
		TextView accountName = (TextView) findViewById(R.id.accountName);
		accountName.setText(user.getNickName());

		ImageView accountHead = (ImageView) findViewById(R.id.accountHead);
		// Loads USER_HEAD_PATH + "/" + userId + ".jpg"; for example, userId 42 reads ".../42.jpg".
		// The image is then shown as a round bitmap.
		accountHead.setImageBitmap(Util
				.toRoundBitmap(BitmapUtils.convertDrawable2BitmapSimple(Drawable
						.createFromPath(Constants.USER_HEAD_PATH + "/" + user.getUserId() + ".jpg"))));
	}

	private void bindingWeibo(Object obj) {
		if (obj == null) {
			ToastUtils.displayTextLong(this, "绑定失败");
		} else {
			final com.sina.weibo.sdk.openapi.models.User weiboUser = (com.sina.weibo.sdk.openapi.models.User) obj;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					Message msg = new Message();
					// Binds using the Weibo user's screen_name; bindingWeiboResult treats a null
					// return as failure.
					msg.obj = userModel.bindingWeibo(weiboUser.screen_name);
					msg.what = MSG_WHAT_BINDING_RESULT;
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	private void bindingWeiboResult(Object obj) {
		if (obj == null) {
			ToastUtils.displayTextLong(this, "绑定失败");
		} else {
			// Any value whose text is not "true" (case ignored), such as "false" or "1", is
			// treated as failure.
			boolean result = Boolean.parseBoolean(obj.toString());
			if (!result) {
				ToastUtils.displayTextLong(this, "绑定失败");
			} else {
				ToastUtils.displayTextLong(this, "绑定成功");
				bindingSinaWeiboText.setText(getString(R.string.accountUnbindingSinaWeibo));
			}
		}
	}
}
