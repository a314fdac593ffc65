/*
 * Checks SettingModel on a fresh application. An unsaved setting should read push messages on and
 * night, word and share-comment modes off. After all four are flipped and saved, the flipped
 * values should read back.
 */
package com.lanraren.model;

import static org.junit.Assert.*;

import com.lanraren.entity.Setting;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingModelTest {
    @Test
    public void defaultsAndSavedSetting() {
        SettingModel model = new SettingModel(RuntimeEnvironment.getApplication());
        Setting s = model.getSetting();
        assertArrayEquals(new boolean[] {true, false, false, false}, new boolean[] {s.getPushMessage(), s.getNightModel(), s.getWordModel(), s.getShareComment()});
        s.setNightModel(true);
        s.setWordModel(true);
        s.setPushMessage(false);
        s.setShareComment(true);
        model.saveSetting(s);
        s = model.getSetting();
        // Every flag is now the opposite of its default, so a save that ignored any one field
        // fails here.
        assertArrayEquals(new boolean[] {false, true, true, true}, new boolean[] {s.getPushMessage(), s.getNightModel(), s.getWordModel(), s.getShareComment()});
    }
}
