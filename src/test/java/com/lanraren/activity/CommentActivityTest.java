/*
 * Tests the comment screen, which start() opens with the two opinion labels, the content id, the
 * page URL and the title as extras. One test checks the order of the checks made before sending
 * (empty text first, then no opinion chosen), then the comment the server received and the result
 * handed back. The other two cover binding Weibo from the share icon and posting a shared comment
 * through StatusesAPI. The recorded updates are cleared after each test, together with the Weibo
 * account.
 */
package com.lanraren.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lanraren.TestSupport;
import com.lanraren.entity.Setting;
import com.lanraren.entity.User;
import com.lanraren.model.SettingModel;
import com.lanraren.model.UserModel;
import com.quareria.R;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@After
	public void reset() {
		WeiboAuth.setSignedInAccount(null, null, 0, null, null);
		StatusesAPI.updates().clear();
	}

	private CommentActivity start() {
		// Makes sure the stub server is running before the activity can send anything.
		TestSupport.server();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("red", "Yes")
				.putExtra("blue", "No").putExtra("contentId", "101").putExtra("wapUrl", "http://w/101").putExtra("title", "Library");
		return Robolectric.buildActivity(CommentActivity.class, i).setup().get();
	}

	/**
	 * Sets the text and then clicks submit; the text stays in the field between calls.
	 */
	private void submit(CommentActivity a, String text) {
		((EditText) a.findViewById(R.id.commentContent)).setText(text);
		a.findViewById(R.id.commentSubmit).performClick();
	}

	@Test
	public void refusesThenSubmitsRedComment() throws Exception {
		final CommentActivity a = start();
		// Empty text is refused before the opinion is checked, which is why the next submit, which
		// has text, gets the opinion toast instead.
		submit(a, "");
		assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
		submit(a, "Open it all night");
		assertEquals("请选择你的观点", ShadowToast.getTextOfLatestToast());
		// Choosing the red option makes the sent comment's type "1" and the result intent's
		// optionType the int 1.
		a.findViewById(R.id.commentOptionRedLayout).performClick();
		submit(a, "Open it all night");
		// Sending happens in the background; the screen finishing marks that the server has
		// answered.
		TestSupport.waitFor(() -> a.isFinishing());
		List<Map<String, String>> all = TestSupport.server().comments();
		// The newest comment is taken from the end of the list, because earlier tests may already
		// have added comments to the shared server.
		Map<String, String> c = all.get(all.size() - 1);
		assertEquals("Open it all night", c.get("content"));
		assertEquals("1", c.get("type"));
		assertEquals("101", c.get("contentId"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("Open it all night", r.getStringExtra("content"));
		assertEquals(1, r.getIntExtra("optionType", -1));
		assertEquals("101", r.getStringExtra("contentId"));
		// The id the server assigned to the comment is handed back in the result intent.
		assertEquals(c.get("id"), r.getStringExtra("commentId"));
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
		TestSupport.waitForWorkersToEnd();
	}

	@Test
	public void shareIconBindsWeiboFirst() throws Exception {
		User u = new User();
		u.setUserId(TestSupport.server().addUser(1, "cmt-open-1", "Dan"));
		new UserModel(RuntimeEnvironment.getApplication()).save(u);
		WeiboAuth.setSignedInAccount("5003", "wtok", 3600, "DanWB", "");
		final CommentActivity a = start();
		a.findViewById(R.id.commentShareSinaImg).performClick();
		// The share icon's tag becomes Boolean.TRUE once binding has finished, and the wait polls
		// for it.
		TestSupport.waitFor(() -> Boolean.TRUE.equals(a.findViewById(R.id.commentShareSinaImg).getTag()));
		assertEquals("5003", new UserModel(a).getUser().getBindingWeiboUid());
		TestSupport.waitForWorkersToEnd();
	}

	@Test
	public void boundUserSharesCommentToWeibo() throws Exception {
		// expires lies 3600000 ms, that is one hour, after the current time, so the saved binding
		// has not run out.
		long expires = System.currentTimeMillis() + 3600000;
		WeiboAuth.setSignedInAccount("5002", "wtok", 3600, "Bob", "");
		User u = new User();
		u.setBindingWeiboUid("5002");
		u.setBindingWeiboToken("wtok");
		u.setBindingWeiboExpiresTime(expires);
		new UserModel(RuntimeEnvironment.getApplication()).save(u);
		Setting s = new Setting();
		s.setShareComment(true);
		new SettingModel(RuntimeEnvironment.getApplication()).saveSetting(s);
		CommentActivity a = start();
		// With a saved binding and shareComment switched on, the icon starts out selected without
		// any click.
		assertEquals(true, a.findViewById(R.id.commentShareSinaImg).getTag());
		a.findViewById(R.id.commentOptionBlueLayout).performClick();
		submit(a, "Too costly");
		TestSupport.waitFor(() -> !StatusesAPI.updates().isEmpty());
		// The posted status joins the comment text, the chosen blue label, the title and the page
		// URL in the app's format.
		assertEquals("Too costly//我投票给了“No”（Library）  http://w/101", StatusesAPI.updates().get(0));
	}
}
