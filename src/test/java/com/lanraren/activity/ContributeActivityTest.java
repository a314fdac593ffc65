/*
 * Checks the contribute screen's page path with the base URL removed; its v parameter follows the
 * night mode setting, 0 by default and 1 after night mode is saved.
 */
package com.lanraren.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import com.lanraren.entity.Setting;
import com.lanraren.model.SettingModel;
import com.quareria.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContributeActivityTest {

    /**
     * Builds a new activity on every call so that it reads the current setting; removing the
     * baseUrl string leaves only the path and query.
     */
    private String loaded() {
        ContributeActivity a = Robolectric.buildActivity(ContributeActivity.class).setup().get();
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl().replace(a.getString(R.string.baseUrl), "");
    }

    @Test
    public void loadsContributePageWithNightFlag() {
        assertEquals("/template/about/publish.vhtml?v=0", loaded());
        SettingModel m = new SettingModel(org.robolectric.RuntimeEnvironment.getApplication());
        Setting s = m.getSetting();
        s.setNightModel(true);
        m.saveSetting(s);
        assertEquals("/template/about/publish.vhtml?v=1", loaded());
    }
}
