/*
 * Builds the settings screen from these parts: three check boxes that save straight back through
 * settingModel's Setting, a cache row that shows and clears the web view cache, a feedback row,
 * and an upgrade row. The upgrade check runs on a worker thread that calls
 * indexModel.getUpgrateInfo and posts the result to handler on the main thread. The handler stops
 * the spinner and either shows a toast or offers the upgrade dialog. checkingUpgrade is set on tap
 * and cleared only in handler, so taps during a running check are ignored. onResume recomputes the
 * cache size whenever the screen returns.
 */
package com.lanraren.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quareria.R;
import com.lanraren.common.Config;
import com.lanraren.common.Constants;
import com.lanraren.entity.Index;
import com.lanraren.entity.Setting;
import com.lanraren.model.IndexModel;
import com.lanraren.model.PushModel;
import com.lanraren.service.UpgradeService;
import com.lanraren.util.CacheUtil;
import com.lanraren.util.ToastUtils;
import com.lanraren.util.Util;
import com.lanraren.view.CustomDialog;
import com.winupon.andframe.bigapple.utils.Validators;

public class SettingActivity extends BaseActivity {
	
	/**
	 * Message code for an upgrade-check result; handler acts only on this value.
	 */
	private static final int MSG_WHAT_UPGRADE = 0;
	
	private CheckBox wordModelCheckbox;
	private CheckBox pushMessageCheckbox;
	private CheckBox shareCommentCheckbox;
	private TextView cacheSizeTextView;
	private Button cacheClearBtn;
	
	private IndexModel indexModel;
	
	/**
	 * True from the tap that starts an upgrade check until handler receives its result; only read
	 * and written on the main thread.
	 */
	private boolean checkingUpgrade;
	
	private PushModel pushModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);

		indexModel = new IndexModel(this);
		pushModel = new PushModel(this);
		
		initWordModel();
		
		initPushMessage();
		
		initShareComment();
		
		initClearCache();
		
		initCheckUpgrade();
		
		initFeedback();
		
	}

	/**
	 * Set in initCheckUpgrade after the click listener is attached; the listener reads them only
	 * when tapped, after onCreate has finished, so assigning them below it is enough.
	 */
	private RelativeLayout upgradeLayout;
	private ImageView upgradeImage;
	private Animation operatingAnim;
	
	private void initCheckUpgrade(){

		upgradeLayout = (RelativeLayout)findViewById(R.id.settingUpgradeLayout);
		
		// The background follows the night mode flag read once here, so a later night mode change
		// shows only when this activity is created again.
		if(settingModel.getSetting().getNightModel()){
			upgradeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.night_setting_line_bg));
		}else{
			upgradeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_line_bg));
		}
		
		upgradeLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				if (!checkingUpgrade) {

					// The network check comes before the busy flag is set, so with no network
					// checkingUpgrade stays false and the user can tap again.
					if (!Util.hasNetwork(SettingActivity.this)) {

						ToastUtils.displayTextShort(SettingActivity.this, "网络连接失败!");
						return;
					}

					checkingUpgrade = true;

					upgradeImage.startAnimation(operatingAnim);
					upgradeImage.setVisibility(View.VISIBLE);

					new Thread(new Runnable() {
						@Override
						public void run() {
							// Gives this worker thread its own message queue, quit before
							// Looper.loop below, so the thread ends after the check.
							Looper.prepare();
							Message message = new Message();
							message.what = MSG_WHAT_UPGRADE;
							// The upgrade query runs here, off the main thread; its result travels
							// in obj, and handler converts it to a string and parses it as a
							// boolean.
							message.obj = indexModel.getUpgrateInfo();
							handler.sendMessage(message);
							Looper.myLooper().quit();
							Looper.loop();
						}
					}).start();
				}

			}


		});
		
		
		
		upgradeImage = (ImageView) findViewById(R.id.settingUpgradeImg);

		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	
	/**
	 * Created during field initialisation on the main thread, so this handler uses the main Looper
	 * and handleMessage may update the spinner and show dialogs.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_UPGRADE) {
            	
            	checkingUpgrade = false;

    			upgradeImage.clearAnimation();
    			
    			upgradeImage.setVisibility(View.GONE);
    			
    			
    			// Boolean.parseBoolean is true only for the text "true" in any case, so a result
    			// such as "false" or "1" shows the check-failed toast.
    			if(!Boolean.parseBoolean(msg.obj.toString())) {
					ToastUtils.displayTextShort(SettingActivity.this, "版本检测失败!");
    			}else{
					// On success the stored Index version number is compared with
					// Config.getVersioNo; an empty value or an equal one, e.g. "2.1" against
					// "2.1", gives the already-latest toast, and any other difference offers the
					// upgrade.
					Index index = indexModel.getIndexInfoFromLocal();
					if (!Validators.isEmpty(index.getVersionNo()) && !index.getVersionNo().equals(Config.getVersioNo(SettingActivity.this))) {
						upgradeApplication(index);
					} else {
						ToastUtils.displayTextShort(SettingActivity.this, "当前是最新版本!");
					}
    			}

            }
        }
    };
    
    /**
     * Shows a dialog with the version description; the positive button dismisses it and starts
     * UpgradeService, and the negative button only dismisses it.
     */
    private void upgradeApplication(final Index index){
    	
		CustomDialog.Builder alert = new CustomDialog.Builder(SettingActivity.this);
		
		alert.setTitle(getString(R.string.upgrateDialogTitle))
		.setMessage(index.getVersionDesc())
			.setPositiveButton(getString(R.string.upgrateDialogPositive), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

					// 启动更新服务
					Intent intent = new Intent(SettingActivity.this, UpgradeService.class);
					// The service receives the download URL and the destination APK path as extras
					// under these two keys.
					intent.putExtra("downloadUrl", index.getVersionUrl());
					intent.putExtra("apkFile", Constants.UPDATE_APK_PATH + Constants.APK_NAME);

					startService(intent);
				}
			})
		.setNegativeButton(getString(R.string.upgrateDialogNegative), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.create().show();
    }

	@Override
	protected void onResume() {
		// Refreshes the size each time the screen comes back, for example after the cache grew
		// elsewhere; the null check skips it if initClearCache has not assigned the view.
		if (cacheSizeTextView != null) {
			initClearCacheSize();
		}
		super.onResume();
	}
	
	private void initFeedback(){
		RelativeLayout feedbackLayout = (RelativeLayout)findViewById(R.id.settingFeedbackLayout);
		feedbackLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
			}
		});
	}

	private void initClearCache() {
		cacheSizeTextView = (TextView) findViewById(R.id.cacheSize);
		cacheClearBtn = (Button) findViewById(R.id.clearCache);
		initClearCacheSize();

		cacheClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				CacheUtil.clearWebViewCache(SettingActivity.this);
				
				// The text is set straight to zero instead of measuring again, and the button is
				// disabled just as initClearCacheSize does for an empty cache.
				cacheSizeTextView.setText("（0.0MB）");
				cacheClearBtn.setTextColor(getResources().getColor(settingModel.getSetting().getNightModel() ? R.drawable.night_button_text_color_disable : R.drawable.button_text_color_disable));
				cacheClearBtn.setClickable(false);
				
				// Blanks the resource version and checksum on the stored Index and saves it, so
				// the stored record no longer carries the values that went with the cleared cache.
				Index index = indexModel.getIndexInfoFromLocal();
				index.setResourceVersion("");
				index.setMd5("");
				indexModel.saveIndexInfo(index);

			}
		});
	}

	private void initClearCacheSize() {
		double cacheSize = CacheUtil.sizeWebViewCache(this);
		cacheSizeTextView.setText("（" + cacheSize + "MB）");
		boolean nightModel = settingModel.getSetting().getNightModel();

		// A size of 0.0 disables the button with the disabled color, while any positive size such
		// as 0.5 enables it with the normal color.
		if (cacheSize <= 0) {
			cacheClearBtn.setTextColor(getResources().getColor(nightModel ? R.drawable.night_button_text_color_disable : R.drawable.button_text_color_disable));
			cacheClearBtn.setClickable(false);
		} else {
			cacheClearBtn.setTextColor(getResources().getColor(nightModel ? R.drawable.night_button_text_color_normal : R.drawable.button_text_color_normal));
			cacheClearBtn.setClickable(true);
		}
	}

	private void initPushMessage() {
		pushMessageCheckbox = (CheckBox) findViewById(R.id.pushMessage);
		pushMessageCheckbox.setChecked(settingModel.getSetting().getPushMessage());
		pushMessageCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Each toggle reads the current Setting, changes one field and saves the whole
				// object, so the other fields keep their stored values.
				Setting setting = settingModel.getSetting();
				setting.setPushMessage(isChecked);
				settingModel.saveSetting(setting);
				
				// Push delivery is started or stopped at once, in step with the saved flag.
				if (isChecked) {
					pushModel.start();
				} else {
					pushModel.stop();
				}
			}
		});
	}

	private void initShareComment() {
		shareCommentCheckbox = (CheckBox) findViewById(R.id.shareComment);
		shareCommentCheckbox.setChecked(settingModel.getSetting().getShareComment());
		shareCommentCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				Setting setting = settingModel.getSetting();
				// Only the saved flag changes here; nothing else in this screen reacts to it.
				setting.setShareComment(isChecked);
				settingModel.saveSetting(setting);
			}
		});
	}

	private void initWordModel() {
		wordModelCheckbox = (CheckBox) findViewById(R.id.wordModel);
		wordModelCheckbox.setChecked(settingModel.getSetting().getWordModel());
		wordModelCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				Setting setting = settingModel.getSetting();
				// Only the saved flag changes here; nothing else in this screen reacts to it.
				setting.setWordModel(isChecked);
				settingModel.saveSetting(setting);
			}
		});

	}

}
