/*
 * Login screen with QQ and Weibo sign-in. Each button shows the shared progress dialog and starts
 * a helper that reports back through the handler with message code 1 or 2. Code 1 starts a worker
 * thread that calls userModel.login(); on success it saves the user, closes the screen and
 * restarts push. Code 2 shows a failure toast and closes the dialog.
 */
package com.lanraren.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.quareria.R;
import com.lanraren.entity.User;
import com.lanraren.helper.SinaWeiboHelper;
import com.lanraren.helper.TencentQQHelper;
import com.lanraren.model.PushModel;
import com.lanraren.util.ToastUtils;

public class LoginActivity extends BaseActivity {

	public static final int MSG_WHAT_LOGIN_SUCCESS = 1;
	public static final int MSG_WHAT_LOGIN_FAILURE = 2;
	/**
	 * Static and replaced in each onCreate; the handler and the worker thread both use it, so
	 * initProgressDialog must run before either button is wired.
	 */
	public static ProgressDialog progressDialog;
	private static SinaWeiboHelper weiboHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initProgressDialog();
		initQqLogin();
		initWeiboLogin();
	}
	
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("登录中...");
		progressDialog.setCancelable(false);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread building the activity. Codes other
	 * than the two constants are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_LOGIN_SUCCESS) {
				new Thread(new LoginThread()).start();
			} else if (msg.what == MSG_WHAT_LOGIN_FAILURE) {
				ToastUtils.displayTextLong(LoginActivity.this, "登录失败");
				progressDialog.cancel();
			}
		}
	};

	private void initWeiboLogin() {
		weiboHelper = new SinaWeiboHelper(this, handler);
		TextView weiboLogin = (TextView) findViewById(R.id.weiboLogin);
		weiboLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				weiboHelper.login();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the Weibo helper, whatever the request code.
		weiboHelper.authorizeCallBack(requestCode, resultCode, data);
	}

	private void initQqLogin() {
		TextView qqLogin = (TextView) findViewById(R.id.qqLogin);
		qqLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				// A new QQ helper is built per click, while one Weibo helper is built in onCreate
				// and reused.
				new TencentQQHelper(LoginActivity.this, handler).login();
			}
		});
	}
	
	private class LoginThread implements Runnable {

		@Override
		public void run() {
			// ToastUtils shows the toasts on the main thread; the Looper is quit before loop(), so
			// the thread ends here.
			Looper.prepare();
			// Runs off the main thread; a null user counts as failure and nothing is saved.
			User user = userModel.login();
			progressDialog.dismiss();
			if (user == null) {
				ToastUtils.displayTextShort(LoginActivity.this, "登录失败");
			} else {
				ToastUtils.displayTextShort(LoginActivity.this, "登录成功");
				userModel.save(user);
				finish();
				new PushModel(LoginActivity.this).restart();
			}
			progressDialog.cancel();
			Looper.myLooper().quit();
			Looper.loop();
		}
		
	}
	
}
