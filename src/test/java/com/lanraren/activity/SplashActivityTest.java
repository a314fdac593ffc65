/*
 * Tests the launch screen in two cases. With storage wiped and a newer server version, it waits
 * for the upgrade dialog and accepts it. It then checks that UpgradeService starts and
 * MainActivity opens, and checks the first-run side effects: a visitor id, the template folder,
 * the login image, and the shortcut and push broadcasts. With the same version, no dialog appears,
 * and the message extra reaches MainActivity no sooner than 3 seconds after launch.
 */
package com.lanraren.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.lanraren.TestSupport;
import com.lanraren.common.Config;
import com.lanraren.common.Constants;
import com.lanraren.entity.Message;
import com.lanraren.model.UserModel;
import com.lanraren.service.PushBroadcastReceiver;
import com.lanraren.service.UpgradeService;
import com.quareria.R;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchOffersUpgradeAndOpensMain() throws Exception {
        // Removing the base folder makes this a first run, so the setup work that the later
        // asserts check has to happen.
        FileUtils.deleteQuietly(new File(Constants.BASE_PATH));
        TestSupport.server().setVersion("1.1");
        Application app = RuntimeEnvironment.getApplication();
        final SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog appears only after the version check returns, so it is polled for instead of
        // read once.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        TestSupport.waitFor(() -> !dialog.isShowing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), service.getComponent().getClassName());
        assertEquals(Config.getBaseUrl(app) + "/apk/baba-android.apk", service.getStringExtra("downloadUrl"));
        // The APK is expected to be saved as "baba-android.apk" under UPDATE_APK_PATH.
        assertEquals(Constants.UPDATE_APK_PATH + "baba-android.apk", service.getStringExtra("apkFile"));
        final Intent[] main = new Intent[1];
        // A one-slot array holds the intent because the lambda may only capture effectively final
        // locals; waitFor both polls and stores the result.
        TestSupport.waitFor(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertFalse(new UserModel(app).getUser().getVisitorId().isEmpty());
        assertTrue(new File(Constants.RESOURCE_PATH + "template/").isDirectory());
        assertTrue(new File(Constants.LOGIN_IMAGE_PATH + "login.png").length() > 0);
        assertNotNull(a.findViewById(R.id.splashImage).getBackground());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Broadcast order matters here: the shortcut install comes first and the
        // PushBroadcastReceiver intent second.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
        assertEquals(PushBroadcastReceiver.class.getName(), sent.get(1).getComponent().getClassName());
        TestSupport.waitForWorkersToEnd();
    }

    @Test
    public void sameVersionOpensMainWithMessageNoSoonerThan3s() throws Exception {
        TestSupport.server().setVersion("1.0");
        Message message = new Message();
        message.setUrl("http://x/content/101");
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] main = new Intent[1];
        long elapsed = 0;
        for (int i = 0; i < 2; i++) { // the second run is warm, so its time is the app's delay
            long start = System.currentTimeMillis();
            Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("message", message)).setup();
            TestSupport.waitFor(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null);
            // elapsed is overwritten on each pass, so only the second run's time reaches the
            // assertion.
            elapsed = System.currentTimeMillis() - start;
        }
        assertTrue(elapsed >= 3000);
        // The server version 1.0 matches the app's, so no upgrade dialog may appear.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertEquals(message.getUrl(), ((Message) main[0].getSerializableExtra("message")).getUrl());
    }
}
