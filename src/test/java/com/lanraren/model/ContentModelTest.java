/*
 * Checks that ContentModel keeps at most MAX_NUM entries, drops the oldest first and keeps
 * insertion order, and that adding "c10" again leaves the kept list unchanged.
 */
package com.lanraren.model;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentModelTest {
    @Test
    public void capDropsOldestAndKeepsOrder() {
        ContentModel model = new ContentModel(RuntimeEnvironment.getApplication());
        List<String> want = new ArrayList<String>();
        // The loop runs MAX_NUM+1 times, c0 up to cMAX_NUM, so exactly one entry, c0, must be
        // evicted.
        for (int i = 0; i <= ContentModel.MAX_NUM; i++) {
            model.add("c" + i);
            want.add("c" + i);
        }
        want.remove(0);
        assertEquals(want, new ArrayList<String>(model.get()));
        model.add("c10");
        assertEquals(want, new ArrayList<String>(model.get()));
    }
}
