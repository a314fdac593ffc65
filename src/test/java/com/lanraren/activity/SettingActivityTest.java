/*
 * Drives the settings screen under Robolectric. It toggles three switches and checks the values
 * that SettingModel reads back, and checks that the push switch stops and then restarts
 * PushService. It also measures and clears the html cache and runs the upgrade check against the
 * test server for three outcomes. URLConstants.UPGRATE_URL is a static field that one test
 * overwrites, so the @After hook puts back the value captured when the test instance was built.
 */
package com.lanraren.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.lanraren.TestSupport;
import com.lanraren.common.Constants;
import com.lanraren.common.URLConstants;
import com.lanraren.entity.Index;
import com.lanraren.entity.Push;
import com.lanraren.entity.Setting;
import com.lanraren.model.IndexModel;
import com.lanraren.model.PushModel;
import com.lanraren.model.SettingModel;
import com.lanraren.service.PushService;
import com.lanraren.service.UpgradeService;
import com.quareria.R;
import java.io.File;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured at construction, before any test body can change the static field, so restore()
     * always has the starting value.
     */
    private final String upgradeUrl = URLConstants.UPGRATE_URL;

    @After
    public void restore() {
        // Runs even when upgradeCheck fails partway, so later tests in the same JVM never inherit
        // the "/missing.ajax" path.
        URLConstants.UPGRATE_URL = upgradeUrl;
    }

    private SettingActivity start() {
        // setup() runs create, start and resume, so the views and their click listeners exist
        // before the tests click them.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void switchesSaveAndPushStartsOrStops() {
        // A push record with the switch set to 1 is stored before the screen starts; the first
        // click on pushMessage is then expected to turn push messages off.
        Push p = new Push();
        p.setPushSwitch(1);
        p.setPushTimeEnd(23);
        new PushModel(app).save(p);
        SettingActivity a = start();
        a.findViewById(R.id.wordModel).performClick();
        a.findViewById(R.id.shareComment).performClick();
        a.findViewById(R.id.pushMessage).performClick();
        // Idling the main looper lets posted work from the clicks run before the settings are read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        Setting s = new SettingModel(app).getSetting();
        assertTrue(s.getWordModel() && s.getShareComment() && !s.getPushMessage());
        // getNextStoppedService removes the intent from the shadow's queue, so the second toggle
        // below is checked only against the start queue.
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        a.findViewById(R.id.pushMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new SettingModel(app).getSetting().getPushMessage());
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        a.findViewById(R.id.settingFeedbackLayout).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsAndClearsCache() throws Exception {
        File dir = new File(Constants.RESOURCE_PATH + "html/");
        FileUtils.deleteQuietly(dir);
        // 3 << 19 is 1,572,864 bytes, exactly 1.5 × 1,048,576, so the cache label should read
        // 1.5MB with one decimal.
        FileUtils.writeByteArrayToFile(new File(dir, "a.html"), new byte[3 << 19]);
        IndexModel im = new IndexModel(app);
        Index index = im.getIndexInfoFromLocal();
        // Non-empty md5 and resource version make it visible when clearing the cache resets them.
        index.setMd5("abc");
        index.setResourceVersion("1");
        im.saveIndexInfo(index);
        SettingActivity a = start();
        TextView size = a.findViewById(R.id.cacheSize);
        assertEquals("（1.5MB）", size.getText().toString());
        a.findViewById(R.id.clearCache).performClick();
        assertEquals("（0.0MB）", size.getText().toString());
        assertFalse(new File(dir, "a.html").exists());
        index = im.getIndexInfoFromLocal();
        // The concatenation is empty only if both fields are empty strings; a null field would add
        // the text "null" and fail.
        assertEquals("", index.getMd5() + index.getResourceVersion());
    }

    private void check(SettingActivity a, String toast) throws Exception {
        // Clearing old toasts keeps an earlier identical toast from satisfying the wait at once.
        ShadowToast.reset();
        a.findViewById(R.id.settingUpgradeLayout).performClick();
        // A null toast means a dialog is expected instead; the check finishes off the main thread,
        // so the result is polled.
        TestSupport.waitFor(() -> toast == null ? ShadowDialog.getLatestDialog() != null : toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void upgradeCheck() throws Exception {
        SettingActivity a = start();
        TestSupport.server().setVersion("1.0");
        check(a, "当前是最新版本!");
        URLConstants.UPGRATE_URL = "/missing.ajax";
        // An unknown path makes the version request fail, which should produce the failure toast
        // rather than a dialog.
        check(a, "版本检测失败!");
        URLConstants.UPGRATE_URL = upgradeUrl;
        // A server version of 1.1 is newer than the app's, so the check opens the upgrade dialog.
        TestSupport.server().setVersion("1.1");
        check(a, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), i.getComponent().getClassName());
        // The download URL is the baseUrl string resource followed by "/apk/baba-android.apk".
        assertEquals(a.getString(R.string.baseUrl) + "/apk/baba-android.apk", i.getStringExtra("downloadUrl"));
        // Waits for background workers so none of them runs into the next test.
        TestSupport.waitForWorkersToEnd();
    }
}
