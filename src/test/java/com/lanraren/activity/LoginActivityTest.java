/*
 * Tests the login screen against the stub server. The account that the Tencent or WeiboAuth
 * sign-in reports is set before each click and cleared after each test. No account gives a cancel
 * toast and an expired one a failure toast; in both cases the progress dialog closes. A valid QQ
 * account sends oauthLogin with userType 1, saves the returned user, finishes the screen and sends
 * a broadcast to PushBroadcastReceiver. An empty open id saves no user and leaves the screen open.
 */
package com.lanraren.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanraren.TestSupport;
import com.lanraren.entity.User;
import com.lanraren.model.UserModel;
import com.lanraren.service.PushBroadcastReceiver;
import com.quareria.R;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@After
	public void reset() {
		Tencent.setSignedInAccount(null, null, null, null, null);
		WeiboAuth.setSignedInAccount(null, null, 0, null, null);
	}

	/**
	 * progressDialog is a static field of LoginActivity, read here to check that it shows right
	 * after the click.
	 */
	private LoginActivity qqLogin() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.qqLogin).performClick();
		assertTrue(LoginActivity.progressDialog.isShowing());
		return a;
	}

	@Test
	public void cancelledOrFailedSignInIsReported() {
		LoginActivity a = qqLogin();
		// With no Tencent account set, idling the looper delivers the cancelled outcome and its
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取消操作", ShadowToast.getTextOfLatestToast());
		assertFalse(LoginActivity.progressDialog.isShowing());
		// An expires value of "0" is expected to end in the failure toast, not the cancel one.
		Tencent.setSignedInAccount("qq-expired", "tok", "0", "x", "");
		a.findViewById(R.id.qqLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(LoginActivity.progressDialog.isShowing());
		// Clearing the toasts makes sure the failure toast checked next comes from the Weibo
		// attempt, because its text equals the QQ one.
		ShadowToast.reset();
		a.findViewById(R.id.weiboLogin).performClick();
		assertTrue(LoginActivity.progressDialog.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(LoginActivity.progressDialog.isShowing());
	}

	@Test
	public void qqLoginSavesTheServersUser() throws Exception {
		StubServer server = TestSupport.server();
		Tencent.setSignedInAccount("qq-login-1", "tok", "3600", "xiaoming", "http://h/1.png");
		final LoginActivity a = qqLogin();
		TestSupport.waitFor(() -> a.isFinishing());
		// last() takes the final request to the login path, because the shared server keeps the
		// requests of earlier tests.
		StubServer.Request r = last(server, "/ajax/user/oauthLogin.ajax");
		assertEquals("qq-login-1", r.params.get("openId"));
		assertEquals("xiaoming", r.params.get("nickName"));
		assertEquals("1", r.header("userType"));
		User u = new UserModel(a).getUser();
		// Workers are awaited first; addUser with the same open id is then expected to return the
		// id the login already created.
		TestSupport.waitForWorkersToEnd();
		assertEquals(server.addUser(1, "qq-login-1", "xiaoming"), u.getUserId());
		assertEquals("xiaoming", u.getNickName());
		assertEquals("http://h/1.png", u.getHeadUrl());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Looks for any broadcast aimed at PushBroadcastReceiver among all those the app sent.
		boolean restarted = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			restarted |= i.getComponent() != null && i.getComponent().getClassName().equals(PushBroadcastReceiver.class.getName());
		}
		assertTrue(restarted);
	}

	@Test
	public void refusedLoginSavesNoUser() throws Exception {
		StubServer server = TestSupport.server();
		// An empty open id is still sent to the server, which refuses it, so no user is saved and
		// the screen stays open.
		Tencent.setSignedInAccount("", "tok", "3600", "nobody", "");
		final LoginActivity a = qqLogin();
		TestSupport.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", last(server, "/ajax/user/oauthLogin.ajax").params.get("openId"));
		assertEquals("", new UserModel(a).getUser().getUserId());
		assertFalse(a.isFinishing());
	}

	/**
	 * Scans every recorded request and keeps the last one whose path matches; if none matches it
	 * returns null, and the callers' params lookup then throws.
	 */
	static StubServer.Request last(StubServer server, String path) {
		StubServer.Request found = null;
		for (StubServer.Request r : server.requests()) {
			found = path.equals(r.path) ? r : found;
		}
		return found;
	}
}
