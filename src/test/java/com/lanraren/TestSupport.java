package com.lanraren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.quareria.R;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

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
}
