package com.lanraren.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.quareria.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private WebActivity start(String title) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", "example.com/a").putExtra("title", title);
        return Robolectric.buildActivity(WebActivity.class, i).setup().get();
    }

    @Test
    public void showsTitlePageAndFooter() {
        WebActivity a = start("News");
        WebView web = a.findViewById(R.id.webView);
        assertEquals("News", ((TextView) a.findViewById(R.id.webTitleView)).getText().toString());
        assertEquals("http://example.com/a", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.footerLayout).getVisibility());
        a.findViewById(R.id.footerRefreshView).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void errorShowsRefreshAndEmptyTitleIsHidden() {
        WebActivity a = start("");
        WebView web = a.findViewById(R.id.webView);
        assertEquals(View.GONE, a.findViewById(R.id.webTitleView).getVisibility());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "fail", "http://example.com/a");
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://example.com/a");
        assertEquals(View.VISIBLE, a.findViewById(R.id.refreshLayout).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }
}
