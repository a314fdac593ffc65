/*
 * Walks the account screen through binding a Weibo account, unbinding it and logging out, against
 * the stub server. The user is first registered on the server and saved locally, so the screen
 * shows the nick name and the bind row starts in its bind state. Each click on the row flips that
 * state, and after each flip the test checks the server's bindings and the saved user's Weibo uid.
 */
package com.lanraren.activity;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.lanraren.TestSupport;
import com.lanraren.entity.User;
import com.lanraren.helper.WeiboTokenKeeper;
import com.lanraren.model.UserModel;
import com.quareria.R;
import com.sina.weibo.sdk.auth.WeiboAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	@After
	public void reset() {
		// Clears the Weibo account this test set, so that later tests do not start with it.
		WeiboAuth.setSignedInAccount(null, null, 0, null, null);
	}

	@Test
	public void bindUnbindAndLogout() throws Exception {
		StubServer server = TestSupport.server();
		// addUser returns the server's id for the user; the same id is saved locally, so the
		// server's bindings can be looked up by it.
		final String id = server.addUser(1, "acc-open-1", "Alice");
		final UserModel users = new UserModel(RuntimeEnvironment.getApplication());
		User u = new User();
		u.setUserId(id);
		u.setNickName("Alice");
		users.save(u);
		WeiboAuth.setSignedInAccount("5001", "wtok", 3600, "AliceWB", "http://h/w.png");
		final AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertEquals("Alice", ((TextView) a.findViewById(R.id.accountName)).getText().toString());
		final TextView text = (TextView) a.findViewById(R.id.bindingSinaWeiboText);
		assertEquals(a.getString(R.string.accountBindingSinaWeibo), text.getText().toString());

		a.findViewById(R.id.bindingSinaWeiboLayout).performClick();
		// Binding completes in the background; the wait polls until the row's text has changed to
		// the unbind label.
		TestSupport.waitFor(() -> text.getText().toString().equals(a.getString(R.string.accountUnbindingSinaWeibo)));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.bindings(id).size());
		assertEquals("5001", server.bindings(id).get(0).get("openId"));
		assertEquals("AliceWB", server.bindings(id).get(0).get("nickName"));
		assertEquals("5001", users.getUser().getBindingWeiboUid());

		a.findViewById(R.id.bindingSinaWeiboLayout).performClick();
		// Unbinding is awaited through its toast text, and the row text is checked only
		// afterwards.
		TestSupport.waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.bindings(id).isEmpty());
		// After unbinding, the saved uid is an empty string, not null.
		assertEquals("", users.getUser().getBindingWeiboUid());
		assertEquals(a.getString(R.string.accountBindingSinaWeibo), text.getText().toString());

		a.findViewById(R.id.logout).performClick();
		// Logout clears both the saved user id and the stored Weibo token's uid to empty strings,
		// and finishes the screen.
		assertEquals("", users.getUser().getUserId());
		assertEquals("", WeiboTokenKeeper.readAccessToken(a).getUid());
		assertTrue(a.isFinishing());
		// Waits until no app looper thread is left running before the test ends.
		TestSupport.waitForWorkersToEnd();
	}
}
