/*
 * Exercises the Weibo, WeChat and QQ helpers. Sharing without each client installed must end in a
 * toast. Login must save the user and open MainActivity, and logout must clear the stored tokens.
 * Tencent and WeiboAuth hold the signed-in account statically, so the @After hook clears both so
 * that tests never see each other's logins.
 */
package com.lanraren.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanraren.TestSupport;
import com.lanraren.activity.MainActivity;
import com.lanraren.entity.Share;
import com.lanraren.entity.User;
import com.lanraren.model.UserModel;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/**
	 * A plain Activity is enough to host the helpers and record the activities they start.
	 */
	private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	@After
	public void reset() {
		Tencent.setSignedInAccount(null, null, null, null, null);
		WeiboAuth.setSignedInAccount(null, null, 0, null, null);
	}

	private void toasted(final String text) throws Exception {
		// Toasts can come from worker threads, so the expected text is polled for.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sharesWithoutClientAreRefused() throws Exception {
		Share s = new Share();
		s.setTitle("T");
		s.setUrl("http://x/1");
		new SinaWeiboHelper(a, null).share(s, new Oauth2AccessToken());
		toasted("不支持");
		new WXHelper(a).share(s, true);
		toasted("微信客户端未安装，请确认");
		new TencentQQHelper(a, null).share(s);
		toasted("onError: QQ client not installed");
		// The Qzone toast has the same text as the QQ one, so without this reset the next wait
		// would pass at once.
		ShadowToast.reset();
		new TencentQQHelper(a, null).shareToQzone(s);
		toasted("onError: QQ client not installed");
		TestSupport.waitForWorkersToEnd();
	}

	@Test
	public void loginWithoutHandlerSavesUserOpensMainAndLogoutClearsToken() throws Exception {
		SinaWeiboHelper weibo = new SinaWeiboHelper(a, null);
		weibo.login();
		// With no signed-in account, the login ends in the cancel toast.
		toasted("取消授权");
		WeiboAuth.setSignedInAccount("5003", "wtok", 3600, "Wei", "http://h/w.png");
		// Once the account is set and the authorize callback returns RESULT_OK, the second login
		// reaches MainActivity.
		weibo.authorizeCallBack(1, Activity.RESULT_OK, null);
		weibo.login();
		Intent main = next();
		User u = new UserModel(a).getUser();
		assertEquals("Wei", u.getNickName());
		assertEquals("http://h/w.png", u.getHeadUrl());
		assertEquals("5003", u.getAccount());
		// A Weibo login stores user type 2; the QQ login below stores 1.
		assertEquals(2, u.getUserType());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		weibo.logout();
		// Logout leaves an empty token string, not a missing token.
		assertEquals("", WeiboTokenKeeper.readAccessToken(a).getToken());

		Tencent.setSignedInAccount("qq-h-1", "qtok", "3600", "Qing", "http://h/q.png");
		TencentQQHelper qq = new TencentQQHelper(a, null);
		qq.login();
		assertNotNull(next());
		u = new UserModel(a).getUser();
		assertEquals("Qing", u.getNickName());
		assertEquals("qq-h-1", u.getAccount());
		assertEquals(1, u.getUserType());
		assertEquals("qtok", QQTokenKeeper.readAccessToken(a).getAccess_token());
		qq.logout();
		assertEquals("", QQTokenKeeper.readAccessToken(a).getAccess_token());
		assertEquals("", QQTokenKeeper.readAccessToken(a).getOpenid());
	}

	private Intent next() {
		// Idling runs posted work so that startActivity calls from the helpers are recorded first.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}
}
