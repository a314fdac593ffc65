/*
 * Checks the about screen: the version label, the logo long press that toasts the partner number,
 * the phone row that starts a dial intent, and the mail row, which opens a chooser unless some app
 * handles a mailto SENDTO intent.
 */
package com.lanraren.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;
import com.quareria.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Each test gets a freshly built activity, because JUnit creates a new instance of the class
     * for every test method.
     */
    private final AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();

    @Test
    public void versionPartnerNoAndDial() {
        assertEquals("1.0", ((TextView) a.findViewById(R.id.settingAboutVersion)).getText().toString());
        a.findViewById(R.id.aboutLogoImage).performLongClick();
        assertEquals("渠道号:1000", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.aboutTelLayout).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:400-000-0000", i.getDataString());
    }

    @Test
    public void mailGoesToMailAppElseChooser() {
        // With no app registered for mailto, the first click gives an ACTION_CHOOSER that wraps a
        // send intent in EXTRA_INTENT, with the address in EXTRA_EMAIL.
        a.findViewById(R.id.aboutEmailLayout).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"service@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "mail.app";
        ri.activityInfo.name = "mail.app.Compose";
        // Registering a resolver for exactly this SENDTO intent, with @ encoded as %40, makes the
        // second click start that intent directly instead of a chooser.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:service%40example.com")), ri);
        a.findViewById(R.id.aboutEmailLayout).performClick();
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("mailto:service%40example.com", i.getDataString());
    }
}
