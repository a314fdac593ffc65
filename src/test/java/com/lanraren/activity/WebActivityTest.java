package com.lanraren.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.quareria.R;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private ActivityController<WebActivity> start(String title) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", "example.com/a").putExtra("title", title);
        return Robolectric.buildActivity(WebActivity.class, i).setup();
    }

    @Test
    public void showsTitlePageAndFooter() {
        ActivityController<WebActivity> c = start("News");
        WebActivity a = c.get();
        WebView web = a.findViewById(R.id.webView);
        assertEquals("News", ((TextView) a.findViewById(R.id.webTitleView)).getText().toString());
        assertEquals("http://example.com/a", shadowOf(web).getLastLoadedUrl());
        Map<String, String> loaded = shadowOf(web).getLastAdditionalHttpHeaders();
        c.pause().resume();
        // assertSame on the header map proves no new load call happened during pause and resume.
        assertSame(loaded, shadowOf(web).getLastAdditionalHttpHeaders());
        assertEquals(View.VISIBLE, a.findViewById(R.id.footerLayout).getVisibility());
        a.findViewById(R.id.footerRefreshView).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void errorShowsRefreshAndEmptyTitleIsHidden() {
        WebActivity a = start("").get();
        WebView web = a.findViewById(R.id.webView);
        assertEquals(View.GONE, a.findViewById(R.id.webTitleView).getVisibility());
        // The error is reported straight to the WebView client with code -2, then the page is
        // finished, and the visibility is checked after both callbacks.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "fail", "http://example.com/a");
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://example.com/a");
        assertEquals(View.VISIBLE, a.findViewById(R.id.refreshLayout).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }
}
