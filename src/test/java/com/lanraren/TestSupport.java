package com.lanraren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.quareria.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** Starts the stub server once on the baseUrl port and waits for background work. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    /** The server on the port that the baseUrl string names. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.baseUrl)).getPort());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (background threads do the work). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits until no thread of the app's is left blocked in Looper.loop. */
    public static void waitForWorkersToEnd() throws Exception {
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack).anyMatch(
                f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop"))
                && Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith("com.lanraren."))));
    }

    /** WebView shadow that records the URLs loaded off the main thread, where a device throws. */
    @Implements(WebView.class)
    public static class MainThreadWebView extends ShadowWebView {
        public static final List<String> OFF_MAIN_THREAD = new CopyOnWriteArrayList<>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                OFF_MAIN_THREAD.add(url);
            }
            super.loadUrl(url, headers);
        }

        @Implementation
        protected void reload() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                OFF_MAIN_THREAD.add("reload");
            }
            super.reload();
        }
    }
}
