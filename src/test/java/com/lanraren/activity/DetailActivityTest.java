/*
 * Tests the detail screen: it loads the content URL, adds the content id to ContentModel, and
 * opens a share grid from the page bridge. All five grid entries are clicked with every SDK client
 * marked installed. The @After resets the install flags and the recorded requests of WXAPIFactory,
 * Tencent and WeiboShareSDK, so each test starts with none. A second test starts the screen from a
 * push message's URL.
 */
package com.lanraren.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.lanraren.TestSupport;
import com.lanraren.common.Config;
import com.lanraren.entity.Message;
import com.lanraren.model.ContentModel;
import com.lanraren.util.CustomJavascriptInterface;
import com.quareria.R;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	private final String base = Config.getBaseUrl(RuntimeEnvironment.getApplication());

	@After
	public void reset() {
		WXAPIFactory.setClientInstalled(false);
		Tencent.setClientInstalled(false);
		WeiboShareSDK.setClientInstalled(false);
		WXAPIFactory.sentRequests().clear();
		Tencent.sharedParams().clear();
		WeiboShareSDK.sentRequests().clear();
	}

	private DetailActivity start(Intent i) {
		// setClass makes an intent that carries only extras explicit for DetailActivity.
		return Robolectric.buildActivity(DetailActivity.class, i.setClass(RuntimeEnvironment.getApplication(), DetailActivity.class)).setup().get();
	}

	@Test
	public void marksReadSharesEverywhereAndAddsComment() throws Exception {
		StubServer server = TestSupport.server();
		String url = base + "/content/101";
		DetailActivity a = start(new Intent().putExtra("url", url).putExtra("title", "Library").putExtra("contentId", "101"));
		WebView web = (WebView) a.findViewById(R.id.detailWebView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Opening the page adds its content id to what ContentModel returns.
		assertTrue(new ContentModel(a).get().contains("101"));

		((CustomJavascriptInterface) shadowOf(web).getJavascriptInterface("Android")).LLReadJSFunction("4", "showShare",
				new JSONObject().put("title", "Library").put("content", "Open all night").put("url", url).put("image", base + "/image/content101.png").toString());
		// The showShare call with code 4 above must make the share grid visible with five entries.
		final GridView grid = (GridView) a.findViewById(R.id.shareGridView);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(5, grid.getAdapter().getCount());

		WXAPIFactory.setClientInstalled(true);
		Tencent.setClientInstalled(true);
		WeiboShareSDK.setClientInstalled(true);
		// Counts the shares already on the shared server, so that only this test's five are
		// checked.
		final int before = server.shares().size();
		for (int p = 0; p < 5; p++) {
			// Items are clicked by position, 0 to 4, with a null view.
			grid.performItemClick(null, p, p);
		}
		// Five share reports must reach the server, and the five clicks must split into one Weibo
		// request, two Tencent shares and two WXAPIFactory requests.
		TestSupport.waitFor(() -> server.shares().size() == before + 5 && WeiboShareSDK.sentRequests().size() == 1
				&& Tencent.sharedParams().size() == 2 && WXAPIFactory.sentRequests().size() == 2);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals("Library", ((SendMultiMessageToWeiboRequest) WeiboShareSDK.sentRequests().get(0)).multiMessage.textObject.text);
		int qzone = 0;
		for (int k = 0; k < 2; k++) {
			assertEquals(url, Tencent.sharedParams().get(k).getString("targetUrl"));
			// Exactly one of the two Tencent shares carries imageUrl as a List, which tells the
			// two kinds apart whatever their order.
			qzone += Tencent.sharedParams().get(k).get("imageUrl") instanceof List ? 1 : 0;
			assertEquals("Library", WXAPIFactory.sentRequests().get(k).message.title);
		}
		assertEquals(1, qzone);
		// A scene sum of 1 fits one request with scene 0 and one with scene 1, in either order.
		assertEquals(1, WXAPIFactory.sentRequests().get(0).scene + WXAPIFactory.sentRequests().get(1).scene);
		List<Map<String, String>> shares = server.shares().subList(before, before + 5);
		int platforms = 0;
		for (Map<String, String> s : shares) {
			assertEquals("101", s.get("contentId"));
			// Each share sets the bit at its platform number, so platform 3 adds 0b1000. With five
			// shares, 0b111110 means that platforms 1 to 5 each appeared once and platform 0 did
			// not.
			platforms |= 1 << Integer.parseInt(s.get("platform"));
		}
		assertEquals(0b111110, platforms);

		// A comment result must make the page receive an addComment call whose argument starts a
		// JSON object.
		a.onActivityResult(BaseActivity.COMMENT_RESULT_CODE, Activity.RESULT_OK, new Intent().putExtra("content", "Yes")
				.putExtra("contentId", "101").putExtra("commentId", "78"));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:addComment('{"));
	}

	@Test
	public void pushMessageOpensItsUrl() {
		Message m = new Message();
		m.setUrl(base + "/content/102");
		// A Message extra alone is enough; the screen loads the message's URL.
		DetailActivity a = start(new Intent().putExtra("message", m));
		assertEquals(m.getUrl(), shadowOf((WebView) a.findViewById(R.id.detailWebView)).getLastLoadedUrl());
	}
}
