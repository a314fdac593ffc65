/*
 * Loads an image from the stub server into an ImageView with AnBitmapUtilsFace. It checks that the
 * shown bitmap is 96 pixels wide and that the cache returns that same instance. It then clears the
 * cache and expects the url to be gone.
 */
package com.lanraren.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.lanraren.TestSupport;
import com.quareria.R;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnBitmapUtilsFaceTest {

    @Test
    public void displaysCachesAndClears() throws Exception {
        // The returned server is not kept; only the call is needed before the url is requested.
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        String url = app.getString(R.string.baseUrl) + "/image/face-test.png";
        ImageView view = new ImageView(app);
        AnBitmapUtilsFace.display(app, view, url);
        TestSupport.waitFor(() -> view.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(96, shown.getWidth());
        // assertSame requires the cache to return the exact bitmap instance the view shows, not an
        // equal copy.
        assertSame(shown, AnBitmapUtilsFace.getBitmapFromCache(app, url));
        AtomicBoolean cleared = new AtomicBoolean();
        // Clearing finishes asynchronously, so the test waits for the callback before it checks
        // that the cache is empty.
        AnBitmapUtilsFace.clearCache(app, null, () -> cleared.set(true));
        TestSupport.waitFor(cleared::get);
        assertNull(AnBitmapUtilsFace.getBitmapFromCache(app, url));
    }
}
