/*
 * Shows the splash screen, records screen metrics, unpacks bundled resources if they are absent,
 * and loads the Index on a background thread. IndexThread saves the visitor id and downloads the
 * splash image if no file holds it yet. If the image file exists, handler displays it and a second
 * worker runs the version check; otherwise the check runs at once. Either path ends in
 * showUpgradeDialog or goNextActivity, which schedules MainActivity so the splash lasts about
 * three seconds from startTime. The first-open flag and the "shortcut" entry in spShortcut decide
 * whether a launcher shortcut is requested.
 */
package com.lanraren.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.quareria.R;
import com.lanraren.common.Config;
import com.lanraren.common.Constants;
import com.lanraren.common.PreferencesConstants;
import com.lanraren.entity.Index;
import com.lanraren.entity.User;
import com.lanraren.model.IndexModel;
import com.lanraren.model.PreferenceModel;
import com.lanraren.model.PushModel;
import com.lanraren.model.UserModel;
import com.lanraren.service.UpgradeService;
import com.lanraren.util.BitmapUtils;
import com.lanraren.util.FileUtil;
import com.lanraren.util.LocalPxUtils;
import com.lanraren.util.LogUtil;
import com.lanraren.util.ThreadUtils;
import com.lanraren.view.CustomDialog;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.File;

public class SplashActivity extends Activity {
	
	private static final int MSG_WHAT_SPLASHIMAGE = 0;
	/**
	 * Minimum total time from IndexThread's start to launching MainActivity; if loading took 1200
	 * ms, the launch waits the remaining 1800 ms.
	 */
	private static final long SPLASH_DELAY_MILLIS = 3000L;

	private ImageView splashImage;
	
	private IndexModel indexModel;
	private UserModel userModel;
	/**
	 * Preferences file "first_open_key", whose boolean "shortcut" becomes true once the shortcut
	 * broadcast has been sent.
	 */
	private SharedPreferences spShortcut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		spShortcut = getSharedPreferences("first_open_key", Context.MODE_PRIVATE);


		indexModel = new IndexModel(this);
		userModel = new UserModel(this);
		
		initData();
		
		initIndexInfo();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Coming back to this activity reruns the fetch and unpack, so another IndexThread runs
		// and MainActivity is scheduled again.
		initIndexInfo();
	}
	
	private void initIndexInfo() {
		splashImage = (ImageView) findViewById(R.id.splashImage);

		// 获取远程概述信息
		new Thread(new IndexThread()).start();

		// 解压资源
		unzipResource();
	}

	/**
	 * 解压资源
	 */
	private void unzipResource() {

		// An existing template/ directory counts as proof that resource.zip was already unpacked;
		// this runs on the main thread from initIndexInfo.
		File resourcePath = new File(Constants.RESOURCE_PATH + "template/");

		if (!resourcePath.exists()) {

			AssetManager assetManager = getAssets();

			int trys = 0;
			// Makes up to three attempts, stops at the first success and logs each failure; after
			// three failures it gives up without reporting further.
			while (trys < 3) {
				try {
					FileUtil.unzipFile(assetManager.open("resource.zip"), Constants.RESOURCE_PATH);
					break;
				} catch (Exception e) {
					LogUtil.error(e);
				}
				trys++;
			}
		}
	}

	private class IndexThread implements Runnable {

		public void run() {

			// prepare here, paired with the quit-then-loop calls at the end, gives this thread a
			// Looper for its lifetime and still lets run return.
			Looper.prepare();

			// Taken before the network fetch so the fetch time counts toward the splash delay.
			long startTime = System.currentTimeMillis();

			Index index = indexModel.getIndexInfo();

			// 用户信息
			User user = userModel.getUser();
			// The visitor id is filled only when empty, so the first id the server gave is kept on
			// later launches.
			if (Validators.isEmpty(user.getVisitorId())) {
				user.setVisitorId(index.getUserId());
				userModel.save(user);
			}

			String splashImage = index.getLoginImage();

			File splashImageFile = null;

			String splashImagePath = "";
			if (!Validators.isEmpty(splashImage)) {
				// 获取登录界面图片名称
				String loginImageName = splashImage.substring(splashImage.lastIndexOf("/") + 1);
				splashImagePath = Constants.LOGIN_IMAGE_PATH + loginImageName;
				splashImageFile = new File(splashImagePath);

				// 如果不存在则下载当前图片
				if (!splashImageFile.exists()) {
					// The download happens only when no file of that name exists, so a new image
					// under an old name is not fetched again.
					BitmapUtils.saveBitmap2FileName(BitmapUtils.getHttpBitmap(splashImage), splashImagePath);
				}
			}

			// Existence is checked again because the download may leave no file; the path goes to
			// the main thread because the image must be set on a view there.
			if (splashImageFile != null && splashImageFile.exists()) {
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("splashImagePath", splashImagePath);
				data.putLong("startTime", startTime);
				message.setData(data);
				message.what = MSG_WHAT_SPLASHIMAGE;
				handler.sendMessage(message);
			} else {
				// Any difference from the installed version number, not only a newer one, leads to
				// the upgrade dialog.
				if (!Validators.isEmpty(index.getVersionNo()) && !index.getVersionNo().equals(Config.getVersioNo(SplashActivity.this))) {
					showUpgradeDialog(index, startTime);
				} else {
					goNextActivity(startTime);
				}
			}

			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_SPLASHIMAGE) {
				showSplashImage(msg.getData());
			}
		}
	};

	private void showSplashImage(Bundle data) {
		// The image is decoded directly from the saved file path.
		splashImage.setBackgroundDrawable(Drawable.createFromPath(data.getString("splashImagePath")));
		
		final long startTime = data.getLong("startTime");
		// The version check moves off the main thread again; it reads the Index from local
		// storage, and startTime is passed on so the delay still counts from IndexThread's start.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				
				// 延时跳转到下一Activity
				Index index = indexModel.getIndexInfoFromLocal();
				if (!Validators.isEmpty(index.getVersionNo()) && !index.getVersionNo().equals(Config.getVersioNo(SplashActivity.this))) {
					showUpgradeDialog(index, startTime);
				} else {
					goNextActivity(startTime);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * The dialog is built and shown on the main thread, whose Looper serves it, so the worker
	 * threads can end once they have handed it on.
	 */
	private void showUpgradeDialog(final Index index, final long startTime) {
		runOnUiThread(new Runnable() {
			public void run() {
				upgradeApplication(index, startTime);
			}
		});
	}

	/**
	 * Both buttons pass the original startTime, so if the user takes longer than three seconds,
	 * keepTime clamps to zero and MainActivity starts at once; only the positive button starts
	 * UpgradeService.
	 */
	private void upgradeApplication(final Index index, final long startTime) {
		CustomDialog.Builder alert = new CustomDialog.Builder(SplashActivity.this);

		alert.setTitle(getString(R.string.upgrateDialogTitle)).setMessage(Html.fromHtml(index.getVersionDesc()).toString())
				.setPositiveButton(getString(R.string.upgrateDialogPositive), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// 启动更新服务
						Intent intent = new Intent(SplashActivity.this, UpgradeService.class);
						intent.putExtra("downloadUrl", index.getVersionUrl());
						intent.putExtra("apkFile", Constants.UPDATE_APK_PATH + Constants.APK_NAME);
						startService(intent);

						// 跳转到下一个Activity
						goNextActivity(startTime);

						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.upgrateDialogNegative), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// 跳转到下一个Activity
						goNextActivity(startTime);
						dialog.dismiss();
					}
				});
		alert.create().show();
	}

	/**
	 * Starts cls after the given delay through ThreadUtils.schedule, passing on the "message"
	 * extra from the intent that opened this activity when one is present.
	 */
	private void gotoActivity(final Class<?> cls, long timeinMillis) {
		// 延时跳转
		ThreadUtils.schedule(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, cls);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				Bundle extras = SplashActivity.this.getIntent().getExtras();
				if(extras != null){
					com.lanraren.entity.Message message = (com.lanraren.entity.Message)extras.get("message");
					if(message != null){
						intent.putExtra("message", message);
					}
				}
				
				startActivity(intent);
			}
		}, timeinMillis);

	}

	private void goNextActivity(long startTime) {
		// If loading plus the dialog took 3500 ms, keepTime is -500 and is clamped to 0 below.
		long costTime = System.currentTimeMillis() - startTime;
		long keepTime = SPLASH_DELAY_MILLIS - costTime;

		if(keepTime < 0){
			keepTime = 0;
		}
		
		// Reads the first-open flag with a default of true when it has never been stored.
		Boolean isFirstOpen = (Boolean) PreferenceModel.instance(this).getSystemProperties(PreferencesConstants.FIRST_OPEN_KEY, true, Types.BOOLEAN);
		if(isFirstOpen){
			//创建快捷方式 
			ComponentName comp = new ComponentName(getPackageName(), "com.lanraren.activity.SplashActivity"); 
			//判断快捷方式是否已存在  
			if (!spShortcut.getBoolean("shortcut", false)){
				// The shortcut launches this activity by class name through ACTION_MAIN.
				createShortcut(R.string.app_name, R.drawable.logo, new Intent(Intent.ACTION_MAIN).setComponent(comp)); 
			} 
		} 

		gotoActivity(MainActivity.class, keepTime);
		
		// Push is started after MainActivity has been scheduled, on every path that reaches here.
		new PushModel(this).start();
	}
	
	
	private void initData() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Screen size and density are kept in static fields of LocalPxUtils for other code to
		// read.
		LocalPxUtils.width = dm.widthPixels;
		LocalPxUtils.height = dm.heightPixels;
		LocalPxUtils.density = dm.density;
		LocalPxUtils.densityDpi = dm.densityDpi;

	}
	
	/**
	 * 为程序创建桌面快捷方式 
	 */ 
	private void createShortcut(int nameId, int drawableId, Intent startIntent) { 
	   // Asks the launcher through the INSTALL_SHORTCUT broadcast with the app name, a
	   // launcher-category intent, duplicate set to false and the icon resource.
	   Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 
	   //快捷方式名称  
	   intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(nameId)); 
	   startIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
	   intent.putExtra("duplicate", false);  //不允许重复创建  
	   intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent); 
	   //快捷方式图标   
	   Parcelable iconParcelable = ShortcutIconResource.fromContext(this, drawableId); 
	   intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconParcelable); 
	   sendBroadcast(intent); 
	     
	   // commit writes the flag synchronously, so later calls to goNextActivity see "shortcut" as
	   // true and skip the broadcast.
	   spShortcut.edit().putBoolean("shortcut", true).commit(); 
    } 
	
	
}
