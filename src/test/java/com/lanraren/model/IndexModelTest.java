/*
 * Tests IndexModel against the test server, which is set to version 2.0 before each test.
 * getIndexInfo must save the index, push settings, index page and resource files. Failing requests
 * must fall back to the saved index, and getIndexPageData must return one code for each case. The
 * upgrade check and resource zips with an entry that leaves the resource folder are also tested.
 * Static URLs and the server version are put back, and the resource folder is deleted before and
 * after each test.
 */
package com.lanraren.model;

import static org.junit.Assert.*;

import android.content.Context;
import com.lanraren.TestSupport;
import com.lanraren.common.Constants;
import com.lanraren.common.URLConstants;
import com.lanraren.entity.Index;
import com.lanraren.entity.Push;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndexModelTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final IndexModel model = new IndexModel(ctx);
    /**
     * Captured at construction so tearDown can restore the static URLs that tests overwrite.
     */
    private final String indexUrl = URLConstants.INDEX_URL, dataUrl = URLConstants.INDEX_DATA_URL;
    private final File res = new File(Constants.RESOURCE_PATH), page = new File(Constants.HTML_PATH + "index.html");

    @Before
    public void setUp() {
        TestSupport.server().setVersion("2.0");
        FileUtils.deleteQuietly(res);
    }

    @After
    public void tearDown() {
        URLConstants.INDEX_URL = indexUrl;
        URLConstants.INDEX_DATA_URL = dataUrl;
        TestSupport.server().setVersion("1.1");
        FileUtils.deleteQuietly(res);
    }

    @Test
    public void getIndexInfoSavesIndexPushPageAndResources() throws Exception {
        Index i = model.getIndexInfo();
        Index saved = model.getIndexInfoFromLocal();
        for (Index x : new Index[] {i, saved}) {
            assertEquals("Today", x.getName());
            // 32 characters is the length of an MD5 digest in hex.
            assertEquals(32, x.getMd5().length());
            assertFalse(x.getUserId().isEmpty());
            assertEquals("2.0", x.getVersionNo());
            assertTrue(x.getVersionUrl().endsWith("/apk/baba-android.apk"));
            assertEquals("1", x.getResourceVersion());
        }
        Push p = new PushModel(ctx).get();
        // The order in the array is switch, interval, begin hour, end hour and mode.
        assertArrayEquals(new int[] {1, 1, 0, 23, 1}, new int[] {p.getPushSwitch(), p.getPushInterval(), p.getPushTimeBegin(), p.getPushTimeEnd(), p.getPushMode()});
        assertTrue(FileUtils.readFileToString(page).contains("class=\"list\""));
        assertTrue(new File(res, "template/style.css").isFile());
    }

    @Test
    public void failedRequestsGiveTheSavedIndex() {
        Index i = new Index();
        i.setName("Saved");
        i.setVersionUrl("http://x/a.apk");
        i.setUrl("http://x/chan");
        model.saveIndexInfo(i);
        // An unknown path and a path that answers with something other than index data must both
        // give back the saved index.
        for (String path : new String[] {"/nowhere", "/ajax/user/feedback.ajax"}) {
            URLConstants.INDEX_URL = path;
            Index got = model.getIndexInfo();
            assertEquals("Saved", got.getName());
            assertEquals("http://x/a.apk", got.getVersionUrl());
            assertEquals("http://x/chan", got.getUrl());
        }
        assertEquals("http://x/a.apk", model.getIndexInfoFromLocal().getVersionUrl());
    }

    @Test
    public void getIndexPageDataResults() throws Exception {
        model.getIndexInfo();
        // After a fresh index the call returns 2; after a new comment changes the server data it
        // returns 1 and rewrites the page and md5; with a failing URL it returns 0.
        assertEquals(2, model.getIndexPageData());
        String before = FileUtils.readFileToString(page), md5 = model.getIndexInfoFromLocal().getMd5();
        assertNotNull(new CommentModel(ctx).add("102", "Fine by me", 1));
        assertEquals(1, model.getIndexPageData());
        assertNotEquals(before, FileUtils.readFileToString(page));
        assertNotEquals(md5, model.getIndexInfoFromLocal().getMd5());
        URLConstants.INDEX_DATA_URL = "/nowhere";
        assertEquals(0, model.getIndexPageData());
    }

    @Test
    public void upgradeInfo() {
        // A newer 2.0 release is recorded; with the server back at 1.0 the call still returns true
        // but the stored version number becomes empty.
        assertTrue(model.getUpgrateInfo());
        assertEquals("2.0", model.getIndexInfoFromLocal().getVersionNo());
        assertTrue(model.getIndexInfoFromLocal().getVersionUrl().endsWith(".apk"));
        TestSupport.server().setVersion("1.0");
        assertTrue(model.getUpgrateInfo());
        assertEquals("", model.getIndexInfoFromLocal().getVersionNo());
    }

    @Test
    public void badResourceDataIsRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        // One entry is ordinary and one starts with "../", which would resolve outside the
        // resource folder; the whole archive must be refused.
        for (String name : new String[] {"template/ok.css", "../evil.txt"}) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(1);
        }
        zip.close();
        Method m = IndexModel.class.getDeclaredMethod("saveResourceData", String.class);
        m.setAccessible(true);
        // ISO-8859-1 maps each byte to exactly one char, so the String argument carries the zip
        // bytes unchanged.
        assertEquals(false, m.invoke(model, new String(out.toByteArray(), "ISO-8859-1")));
        assertFalse(new File(Constants.BASE_PATH, "evil.txt").exists());
        // Even the valid entry must not be written, so a refused archive leaves nothing behind.
        assertFalse(new File(res, "template/ok.css").exists());
        // A plain file named "template" blocks creating that folder, so saving resources fails and
        // the resource version stays empty.
        FileUtils.writeStringToFile(new File(res, "template"), "blocks the folder");
        assertEquals("", model.getIndexInfo().getResourceVersion());
        assertEquals("", model.getIndexInfoFromLocal().getResourceVersion());
    }
}
