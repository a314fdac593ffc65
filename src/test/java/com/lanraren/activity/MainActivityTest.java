/*
 * Exercises the home screen under a WebView shadow that records loads made off the main thread. It
 * covers the local home page, tap and pull refresh against the stub server, scrolling back to the
 * top, the double back press, push messages, the side drawer and its rows, and the page bridge
 * calls on CustomJavascriptInterface. drag() plays a swipe as touch events, and fromPage() runs a
 * bridge call on its own thread, as page script would. reloadSince() searches the server's request
 * log past a given count for an index data request. The tests that refresh wait for app workers to
 * end and then expect no off-main-thread WebView loads.
 */
package com.lanraren.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanraren.TestSupport;
import com.lanraren.common.Config;
import com.lanraren.common.Constants;
import com.lanraren.common.URLConstants;
import com.lanraren.entity.Message;
import com.lanraren.entity.User;
import com.lanraren.model.CommentModel;
import com.lanraren.model.ContentModel;
import com.lanraren.model.IndexModel;
import com.lanraren.model.SettingModel;
import com.lanraren.model.UserModel;
import com.lanraren.thirdparty.menudrawer.MenuDrawer;
import com.lanraren.thirdparty.pulltorefresh.PullToRefreshBase.Mode;
import com.lanraren.thirdparty.pulltorefresh.PullToRefreshWebView;
import com.lanraren.util.CustomJavascriptInterface;
import com.lanraren.util.HttpUtils;
import com.quareria.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = TestSupport.MainThreadWebView.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file URL of index.html under HTML_PATH, which the main page is expected to load.
     */
    private final String home = "file://" + Constants.HTML_PATH + "index.html";

    /**
     * Sends twelve events 20 ms apart: DOWN at step 0, MOVE at steps 1 to 10 and UP at step 11,
     * which repeats the end point. f stops at 1, so from y 20 to 400, step 5 is at y 210.
     * Afterwards the looper runs one simulated second so that scrolling and animations settle.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 10) / 10f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Calls the bridge as the page does, from a thread of its own. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // Joining before idling means that whatever the call posted is already on the main queue
        // when the looper runs.
        Thread t = new Thread(call);
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only requests logged after the count n are searched, so earlier requests are ignored;
     * subList throws if n is larger than the list's size.
     */
    private static boolean reloadSince(int n) {
        List<StubServer.Request> all = TestSupport.server().requests();
        return all.subList(n, all.size()).stream().anyMatch(r -> r.path.equals(URLConstants.INDEX_DATA_URL));
    }

    @Test
    public void homeShowsPageAndTapRefreshLoadsNewPage() throws Exception {
        TestSupport.server();
        // Fetching the index info first means the screen starts with data whose name is Today.
        new IndexModel(app).getIndexInfo();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = ((PullToRefreshWebView) a.findViewById(R.id.mainWebView)).getRefreshableView();
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
        assertEquals("Today", ((TextView) a.findViewById(R.id.indexName)).getText().toString());
        // CommentModel.add is expected to return a non-null result when it sends a comment for
        // content 101 to the stub server.
        assertNotNull(new CommentModel(app).add("101", "Open till midnight would do.", 1));
        final List<String> pages = new ArrayList<String>();
        // Replaces the activity's WebViewClient with one that records the URL of each page
        // started, so later loads can be checked.
        web.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pages.add(url);
            }
        });
        // Fires the page-started and page-finished callbacks for the current page on the client
        // set above.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        a.findViewById(R.id.refreshLayout).performClick();
        // Refresh runs in the background; its success toast marks that it is done.
        TestSupport.waitFor(() -> "刷新成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pages.contains(home));
        // After refresh, the saved index.html must equal what the server returns at the base URL's
        // root, fetched again here with HttpUtils.
        assertEquals(HttpUtils.requestURL(Config.getBaseUrl(app) + "/", null, null),
                FileUtils.readFileToString(new File(Constants.HTML_PATH + "index.html"), "UTF-8"));
        TestSupport.waitForWorkersToEnd();
        // OFF_MAIN_THREAD is a static list shared by every test in the run, so it must still be
        // empty at this point.
        assertEquals(new ArrayList<String>(), TestSupport.MainThreadWebView.OFF_MAIN_THREAD);
    }

    @Test
    public void pullRefreshTopBarBackAndPushMessage() throws Exception {
        // n marks where this test's requests start in the server log, including those made while
        // the activity starts.
        int n = TestSupport.server().requests().size();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        final PullToRefreshWebView pull = (PullToRefreshWebView) a.findViewById(R.id.mainWebView);
        // Dragging down from y 20 to y 400 pulls the view far enough to start a refresh.
        drag(pull, 100, 20, 100, 400);
        // The wait needs both a new index data request and the refresh to have ended.
        TestSupport.waitFor(() -> reloadSince(n) && !pull.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After one more simulated second the pulled header has scrolled back, so the view's
        // scroll is 0.
        assertEquals(0, pull.getScrollY());

        pull.getRefreshableView().scrollTo(0, 300);
        // A click on the top bar must scroll the inner WebView back to 0 once the animation time
        // has passed.
        a.findViewById(R.id.topBarLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, pull.getRefreshableView().getScrollY());

        // The first back press only toasts and starts nothing; a second press right after starts a
        // MAIN intent with the HOME category.
        a.onBackPressed();
        assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        a.onBackPressed();
        Intent launcher = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));

        Message message = new Message();
        message.setMessageType(5);
        message.setUrl("http://localhost/content/102");
        // A MainActivity built with a message extra must pass it on to DetailActivity as a
        // serializable extra with the same URL.
        a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("message", message)).setup().get();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(message.getUrl(), ((Message) detail.getSerializableExtra("message")).getUrl());
    }

    @Test
    public void drawerOpensClosesAndItsRowsWork() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer sits two parents above mainLayout and is reached through getParent() twice.
        MenuDrawer drawer = (MenuDrawer) a.findViewById(R.id.mainLayout).getParent().getParent();
        a.findViewById(R.id.menu_icon).performClick();
        // Idling one simulated second lets the drawer finish opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MenuDrawer.STATE_OPEN, drawer.getDrawerState());
        // Back closes the open drawer instead of showing the exit toast, so no toast is expected.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With no user id saved, the account row opens LoginActivity; rows and screens are paired
        // by index.
        int[] rows = {R.id.accountName, R.id.rightMenuContribute, R.id.rightMenuSetting, R.id.rightMenuAbout};
        Class<?>[] screens = {LoginActivity.class, ContributeActivity.class, SettingActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        User user = new UserModel(app).getUser();
        // Saving a user id makes the same row open AccountActivity.
        user.setUserId("10001");
        new UserModel(app).save(user);
        a.findViewById(R.id.accountName).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The night mode row saves the setting and tells the page through changeModel(1).
        a.findViewById(R.id.rightMenuNightModel).performClick();
        assertTrue(new SettingModel(app).getSetting().getNightModel());
        WebView web = ((PullToRefreshWebView) a.findViewById(R.id.mainWebView)).getRefreshableView();
        assertEquals("javascript:changeModel(1)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bridgeOpensPages() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = ((PullToRefreshWebView) a.findViewById(R.id.mainWebView)).getRefreshableView();
        CustomJavascriptInterface js = (CustomJavascriptInterface) shadowOf(web).getJavascriptInterface("Android");
        // Type 1 opens WebActivity, 2 opens CommentsActivity and 0 opens DetailActivity; only the
        // detail intent carries contentId, the others return null for it.
        String[] types = {"1", "2", "0"};
        Class<?>[] screens = {WebActivity.class, CommentsActivity.class, DetailActivity.class};
        for (int i = 0; i < 3; i++) {
            js.LLReadJSFunction("1", "openNewPage", "{\"url\":\"http://h/p" + i + "\",\"title\":\"T\",\"type\":" + types[i] + ",\"contentId\":\"101\"}");
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("http://h/p" + i, intent.getStringExtra("url"));
            assertEquals("T", intent.getStringExtra("title"));
            assertEquals(i == 2 ? "101" : null, intent.getStringExtra("contentId"));
        }
        // openPage loads in place; the load is posted, so the looper is idled before the URL is
        // read.
        js.LLReadJSFunction("2", "openPage", "{\"url\":\"http://h/in-place\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://h/in-place", shadowOf(web).getLastLoadedUrl());
        js.LLReadJSFunction("11", "goLogin", "");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // wapUrl is sent percent-encoded and must arrive decoded in the extra, while positive and
        // negative become red and blue. The screen is started for a result so that the comment it
        // returns can be added.
        js.LLReadJSFunction("8", "writeComment", "{\"positive\":\"Yes\",\"negative\":\"No\",\"contentId\":\"101\",\"wapUrl\":\"http%3A%2F%2Fh%2Fc\",\"title\":\"T\"}");
        Intent comment = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("Yes|No|101|http://h/c|T", comment.getStringExtra("red") + "|" + comment.getStringExtra("blue") + "|"
                + comment.getStringExtra("contentId") + "|" + comment.getStringExtra("wapUrl") + "|" + comment.getStringExtra("title"));
    }

    @Test
    public void bridgeToastHeadersSettingsSlidingRefreshAndBack() throws Exception {
        // Marking 102 as read before the screen starts makes it the first entry of contentIds in
        // getSettingInfo.
        new ContentModel(app).add("102");
        int n = TestSupport.server().requests().size();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshWebView pull = (PullToRefreshWebView) a.findViewById(R.id.mainWebView);
        WebView web = pull.getRefreshableView();
        MenuDrawer drawer = (MenuDrawer) a.findViewById(R.id.mainLayout).getParent().getParent();
        View decor = a.getWindow().getDecorView();
        CustomJavascriptInterface js = (CustomJavascriptInterface) shadowOf(web).getJavascriptInterface("Android");
        js.LLReadJSFunction("3", "showMessage", "{\"msg\":\"hello\"}");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // getRequestHeader answers by loading javascript:cb('...') with JSON; the substring
        // removes that prefix and the trailing "')" before versionNo is read.
        fromPage(() -> js.LLReadJSFunction("6", "getRequestHeader", "{\"callback\":\"cb\"}"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("1.0", new JSONObject(url.substring("javascript:cb('".length(), url.length() - 2)).getString("versionNo"));
        fromPage(() -> js.LLReadJSFunction("9", "getSettingInfo", "{\"callback\":\"cb\"}"));
        url = shadowOf(web).getLastLoadedUrl();
        JSONObject info = new JSONObject(url.substring("javascript:cb('".length(), url.length() - 2));
        // With no user saved and night mode off, both flags read false.
        assertFalse(info.getBoolean("hasLogin"));
        assertFalse(info.getBoolean("nightModel"));
        assertEquals("102", info.getJSONArray("contentIds").getString(0));

        // disableSliding true sets pull refresh to DISABLED and also keeps the drawer closed under
        // a right-to-left drag from near the right edge. false restores PULL_FROM_START, and the
        // same drag then opens the drawer.
        js.LLReadJSFunction("7", "disableSliding", "{\"disabled\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Mode.DISABLED, pull.getMode());
        drag(decor, decor.getWidth() - 10, 200, 20, 200);
        assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
        js.LLReadJSFunction("7", "disableSliding", "{\"disabled\":false}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Mode.PULL_FROM_START, pull.getMode());
        drag(decor, decor.getWidth() - 10, 200, 20, 200);
        assertEquals(MenuDrawer.STATE_OPEN, drawer.getDrawerState());

        // A refresh asked for by the page must cause an index data request after n.
        js.LLReadJSFunction("13", "refresh", "");
        TestSupport.waitFor(() -> reloadSince(n));
        TestSupport.waitForWorkersToEnd();
        assertEquals(new ArrayList<String>(), TestSupport.MainThreadWebView.OFF_MAIN_THREAD);
        // backPage from the page must finish the activity.
        js.LLReadJSFunction("5", "backPage", "");
        assertTrue(a.isFinishing());
    }
}
