/*
 * Runs UpgradeService with the download url and the target file passed as intent extras. The first
 * test checks the progress notification, the downloaded bytes, the install intent and the removal
 * of the notification. The second test checks the failure path. The first test holds the stub
 * server's monitor, so the progress notification can be seen before the download goes on.
 */
package com.lanraren.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import com.lanraren.TestSupport;
import com.quareria.R;
import java.io.File;
import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The download target is in the app's files directory, in an "up" subfolder.
     */
    private final File apk = new File(app.getFilesDir(), "up/new.apk");

    /**
     * Builds, creates and starts the service with a start id of 1, and returns the running
     * instance.
     */
    private UpgradeService start(String path) {
        Intent i = new Intent(app, UpgradeService.class).putExtra("downloadUrl", app.getString(R.string.baseUrl) + path).putExtra("apkFile", apk.getPath());
        return Robolectric.buildService(UpgradeService.class, i).create().startCommand(0, 1).get();
    }

    @Test
    public void downloadsWithProgressThenAsksToInstall() throws Exception {
        StubServer server = TestSupport.server();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        UpgradeService s;
        synchronized (server) { // the server answers only after the progress notification was seen
            s = start("/apk/baba-android.apk");
            TestSupport.waitFor(() -> nm.size() == 1);
            Notification n = nm.getAllNotifications().get(0);
            assertEquals(R.layout.upgrade, n.contentView.getLayoutId());
        }
        // After the lock is released, the download completes and the service is expected to stop
        // itself.
        TestSupport.waitFor(() -> shadowOf(s).isStoppedBySelf());
        // The stub serves 65536 bytes where byte k equals k*31 cut to a byte. For example, byte 3
        // is 93 and byte 9 is 279-256=23.
        byte[] b = FileUtils.readFileToByteArray(apk);
        assertEquals(65536, b.length);
        for (int k = 0; k < b.length; k++) {
            assertEquals((byte) (k * 31), b[k]);
        }
        // After the download, the service should start an ACTION_VIEW intent on the file's uri
        // with the package-archive type, and should already have cleared its notification.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.fromFile(apk), i.getData());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals(0, nm.size());
    }

    @Test
    public void failedDownloadSaysSoAndStops() throws Exception {
        // The stub has no file at this path, so the service is expected to show the failure toast,
        // stop itself and start no install activity.
        UpgradeService s = start("/apk/missing.bin");
        TestSupport.waitFor(() -> shadowOf(s).isStoppedBySelf() && "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
