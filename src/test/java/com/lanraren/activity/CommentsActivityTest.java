/*
 * Checks that the comments screen loads the URL and shows the title passed as extras. A comment
 * result handed back through onActivityResult must reach the page as a javascript:addComment call
 * with JSON, including the saved user's nick name. Rebuilding the screen with an https URL checks
 * that such a URL is loaded unchanged.
 */
package com.lanraren.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanraren.common.Config;
import com.lanraren.entity.User;
import com.lanraren.model.UserModel;
import com.quareria.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

	@Test
	public void loadsPageAndAddsCommentResult() throws Exception {
		User u = new User();
		u.setNickName("Carol");
		new UserModel(RuntimeEnvironment.getApplication()).save(u);
		String url = Config.getBaseUrl(RuntimeEnvironment.getApplication()) + "/comments/101";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("url", url).putExtra("title", "Comments");
		CommentsActivity a = Robolectric.buildActivity(CommentsActivity.class, i).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals("Comments", ((TextView) a.findViewById(R.id.webTitleView)).getText().toString());

		// The result is passed in directly with request code 1000, in the form a finished comment
		// screen returns it.
		a.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("content", "It's late").putExtra("optionType", 0)
				.putExtra("contentId", "101").putExtra("commentId", "77"));
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js.startsWith("javascript:addComment('") && js.endsWith("')"));
		// 23 is the length of "javascript:addComment('" (11 + 10 + 2), so the substring drops that
		// prefix and the closing "')", leaving the JSON object.
		JSONObject c = new JSONObject(js.substring(23, js.length() - 2));
		assertEquals("It's late", c.getString("content"));
		assertEquals("0", c.getString("optionType"));
		assertEquals("101", c.getString("contentId"));
		assertEquals("77", c.getString("commentId"));
		assertEquals("Carol", c.getString("nickName"));
		i.putExtra("url", url.replace("http:", "https:"));
		web = Robolectric.buildActivity(CommentsActivity.class, i).setup().get().findViewById(R.id.webView);
		assertEquals(url.replace("http:", "https:"), shadowOf(web).getLastLoadedUrl());
	}
}
