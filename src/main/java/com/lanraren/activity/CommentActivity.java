/*
 * Lets the logged-in user write a comment on a content item, pick the red or blue option, and
 * optionally share the comment to Sina Weibo. The intent extras supply the content id, title, link
 * and option labels. Each option image, and the share image, keeps its on/off state in its view
 * tag, read through Boolean.parseBoolean(getTag().toString()). Submitting checks the text and the
 * choice and re-runs Weibo login if the token is invalid. It then adds the comment on a worker
 * thread and, on success, shares it and returns the comment to the caller with RESULT_OK.
 */
package com.lanraren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quareria.R;
import com.lanraren.entity.Setting;
import com.lanraren.entity.User;
import com.lanraren.helper.SinaWeiboHelper;
import com.lanraren.model.CommentModel;
import com.lanraren.model.SettingModel;
import com.lanraren.util.StringUtil;
import com.lanraren.util.ToastUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.winupon.andframe.bigapple.utils.Validators;

public class CommentActivity extends BaseActivity {

	private CommentModel commentModel;

	/**
	 * Static, so it is shared across instances; initShare replaces it in every onCreate.
	 */
	private static SinaWeiboHelper weiboHelper;

	private String contentId;

	private String title;

	private String wapUrl;

	private String blueOption;

	private String redOption;

	private EditText contentText;

	/**
	 * Blocks a second submit while a worker thread is adding the comment; it is set before the
	 * thread starts and cleared once add returns.
	 */
	private boolean submiting;

	/**
	 * True when login was started from the share icon, so a successful binding turns sharing on;
	 * false when submit started login for an invalid token, which leaves the icon as it is.
	 */
	private boolean clickBinding;

	private ImageView redImage;

	private ImageView blueImage;

	private ImageView commentShareSinaImg;

	/**
	 * Captured at submit time so that the worker thread, commentSuccess and buildWeiboContent all
	 * use the same text.
	 */
	private String content;

	/**
	 * Set to 1 for red and 0 for blue on the worker thread, then read by commentSuccess and
	 * buildWeiboContent.
	 */
	private int optionType;

	private String commentId;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_BINDING) {
				bindingWeibo(msg.obj);
			} else if (msg.what == MSG_WHAT_BINDING_RESULT) {
				bindingWeiboResult(msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commentModel = new CommentModel(this);
		setContentView(R.layout.comment);

		initSubmit();
		initOption();
		initShare();
	}

	private void initShare() {
		weiboHelper = new SinaWeiboHelper(this, handler);
		weiboHelper.setBinding(true);
		commentShareSinaImg = (ImageView) findViewById(R.id.commentShareSinaImg);
		Setting setting = new SettingModel(this).getSetting();
		User user = getLoginUser();
		// Sharing starts switched on only when the user has a stored Weibo token and the
		// shareComment setting is enabled.
		if (!Validators.isEmpty(user.getBindingWeiboToken()) && setting.getShareComment()) {
			commentShareSinaImg.setTag(true);
			commentShareSinaImg.setImageDrawable(getResources().getDrawable(R.drawable.comment_share_sina));
		}

		commentShareSinaImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no bound uid, a tap starts Weibo login instead of toggling the share state.
				if (Validators.isEmpty(getLoginUser().getBindingWeiboUid())) {
					clickBinding = true;
					weiboHelper.login();
				} else {
					boolean share = Boolean.parseBoolean(commentShareSinaImg.getTag().toString());
					if (share) {
						commentShareSinaImg.setTag(false);
						commentShareSinaImg.setImageDrawable(getResources().getDrawable(R.drawable.comment_share_sina_disable));
					} else {
						commentShareSinaImg.setTag(true);
						commentShareSinaImg.setImageDrawable(getResources().getDrawable(R.drawable.comment_share_sina));
					}
				}
			}
		});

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
			boolean result = Boolean.parseBoolean(obj.toString());
			if (!result) {
				ToastUtils.displayTextLong(this, "绑定失败");
			} else if (clickBinding) {
				commentShareSinaImg.setTag(true);
				commentShareSinaImg.setImageDrawable(getResources().getDrawable(R.drawable.comment_share_sina));
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Guards against weiboHelper being null before initShare has run.
		if (weiboHelper != null) {
			weiboHelper.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void initOption() {
		// The extras must be present with these keys; "red" is stored in redOption.
		Bundle bundle = getIntent().getExtras();
		contentId = bundle.getString("contentId");
		title = bundle.getString("title");
		wapUrl = bundle.getString("wapUrl");
		blueOption = bundle.getString("blue");
		redOption = bundle.getString("red");

		TextView commentOptionRed = (TextView) findViewById(R.id.commentOptionRed);
		commentOptionRed.setText(redOption);

		redImage = (ImageView) findViewById(R.id.commentOptionRedImg);
		LinearLayout commentOptionRedLayout = (LinearLayout) findViewById(R.id.commentOptionRedLayout);
		commentOptionRedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the option that is already selected does nothing; selecting one clears
				// the other, so at most one option tag is true.
				boolean currentOption = Boolean.parseBoolean(redImage.getTag().toString());
				if (!currentOption) {
					redImage.setTag(true);
					redImage.setImageDrawable(getResources().getDrawable(R.drawable.comment_red));
					blueImage.setTag(false);
					blueImage.setImageDrawable(getResources().getDrawable(R.drawable.comment_none));
				}
			}
		});

		TextView commentOptionBlue = (TextView) findViewById(R.id.commentOptionBlue);
		commentOptionBlue.setText(blueOption);

		blueImage = (ImageView) findViewById(R.id.commentOptionBlueImg);
		LinearLayout commentOptionBlueLayout = (LinearLayout) findViewById(R.id.commentOptionBlueLayout);
		commentOptionBlueLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean currentOption = Boolean.parseBoolean(blueImage.getTag().toString());
				if (!currentOption) {
					blueImage.setTag(true);
					blueImage.setImageDrawable(getResources().getDrawable(R.drawable.comment_blue));
					redImage.setTag(false);
					redImage.setImageDrawable(getResources().getDrawable(R.drawable.comment_none));
				}
			}
		});
		
		// The option backgrounds follow the night-mode setting, just as the theme chosen in
		// BaseActivity does.
		Setting setting = settingModel.getSetting();
		if (setting.getNightModel()) {
			commentOptionBlueLayout.setBackgroundResource(R.drawable.night_comment_option_blue_bg);
			commentOptionRedLayout.setBackgroundResource(R.drawable.night_comment_option_red_bg);
		} else {
			commentOptionBlueLayout.setBackgroundResource(R.drawable.comment_option_blue_bg);
			commentOptionRedLayout.setBackgroundResource(R.drawable.comment_option_red_bg);
		}
	}

	private void initSubmit() {
		contentText = (EditText) findViewById(R.id.commentContent);
		TextView submit = (TextView) findViewById(R.id.commentSubmit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a submit is running, further taps only show a toast.
				if (submiting) {
					ToastUtils.displayTextShort(CommentActivity.this, "提交中...");
				} else {
					content = contentText.getText().toString();
					if (Validators.isEmpty(content)) {
						submiting = false;
						ToastUtils.displayTextLong(CommentActivity.this, "请填写评论内容");
					} else if (!Boolean.parseBoolean(redImage.getTag().toString()) && !Boolean.parseBoolean(blueImage.getTag().toString())) {
						submiting = false;
						ToastUtils.displayTextLong(CommentActivity.this, "请选择你的观点");
					} else {
						final boolean shareToWeibo = Boolean.parseBoolean(commentShareSinaImg.getTag().toString());
						if (shareToWeibo) {
							// The token is rebuilt from the user's stored binding fields; if the
							// SDK reports the session invalid, login restarts and this tap submits
							// nothing, so the user must tap submit again.
							Oauth2AccessToken accessToken = buildWeiboToken();
							if (!accessToken.isSessionValid()) {
								clickBinding = false;
								weiboHelper.login();
								return;
							}
						}

						submiting = true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								// ToastUtils shows the toasts on the main thread; the Looper is
								// quit before loop(), so the thread ends after the submit.
								Looper.prepare();
								// Red selected gives 1; otherwise 0 (blue, since at least one was
								// checked before the thread started).
								optionType = Boolean.parseBoolean(redImage.getTag().toString()) ? 1 : 0;
								commentId = commentModel.add(contentId, content, optionType);
								// Cleared before the result is checked, so a failed add still
								// allows another submit.
								submiting = false;
								if (StringUtil.isEmpty(commentId)) {
									ToastUtils.displayTextLong(CommentActivity.this, "评论失败!");
								} else {
									if (shareToWeibo) {
										// The share runs only after add has returned a non-empty
										// commentId, so a failed comment is never posted to Weibo.
										new SinaWeiboHelper(CommentActivity.this, null).shareComment(buildWeiboContent(optionType), buildWeiboToken());
									}
									// Runs on the worker thread and ends by setting the result and
									// finishing the screen.
									commentSuccess();
								}
								Looper.myLooper().quit();
								Looper.loop();
							}
						}).start();
					}
				}
			}
		});
	}

	/**
	 * Returns content, optionType, contentId and commentId as extras with RESULT_OK, then closes
	 * the screen.
	 */
	private void commentSuccess() {
		ToastUtils.displayTextShort(CommentActivity.this, "评论成功!");
		Intent intent = new Intent();
		intent.putExtra("content", content);
		intent.putExtra("optionType", optionType);
		intent.putExtra("contentId", contentId);
		intent.putExtra("commentId", commentId);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Reads the login user on every call, so the token reflects the latest binding stored by
	 * userModel.
	 */
	public Oauth2AccessToken buildWeiboToken() {
		Oauth2AccessToken oauth2AccessToken = new Oauth2AccessToken();
		User user = getLoginUser();
		oauth2AccessToken.setUid(user.getBindingWeiboUid());
		oauth2AccessToken.setToken(user.getBindingWeiboToken());
		oauth2AccessToken.setExpiresTime(user.getBindingWeiboExpiresTime());
		return oauth2AccessToken;
	}

	/**
	 * Example: content "ok", optionType 1, redOption "A", title "B" and wapUrl null give
	 * ok//我投票给了“A”（B）; a non-null wapUrl is appended after two spaces.
	 */
	private String buildWeiboContent(int optionType) {
		String option = optionType == 1 ? redOption : blueOption;
		String weiboContent = content;
		weiboContent += "//我投票给了“" + option + "”";
		weiboContent += "（" + title + "）";
		if (wapUrl != null) {
			weiboContent += "  " + wapUrl;
		}
		return weiboContent;
	}

}
