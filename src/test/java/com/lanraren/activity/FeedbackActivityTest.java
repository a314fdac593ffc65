/*
 * Sends feedback through the feedback screen to the stub server. An empty submit is refused with a
 * toast; a text padded with spaces is sent trimmed under the saved visitor id, and then the screen
 * finishes.
 */
package com.lanraren.activity;

import static org.junit.Assert.*;

import android.widget.EditText;
import com.lanraren.TestSupport;
import com.lanraren.entity.User;
import com.lanraren.model.UserModel;
import com.quareria.R;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendsFeedbackAndRefusesEmptyText() throws Exception {
        StubServer server = TestSupport.server();
        User u = new User();
        u.setVisitorId("v-feedback");
        new UserModel(RuntimeEnvironment.getApplication()).save(u);
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The count is taken before the empty submit, so an empty submit that still reached the
        // server would leave the list one entry too long.
        int before = server.feedback().size();
        a.findViewById(R.id.feedbackSubmit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.feedbackContent)).setText(" Pages load fast ");
        a.findViewById(R.id.feedbackSubmit).performClick();
        TestSupport.waitFor(a::isFinishing);
        List<Map<String, String>> all = server.feedback();
        assertEquals(before + 1, all.size());
        assertEquals("v-feedback", all.get(before).get("userid"));
        // The spaces around the typed text are removed before sending.
        assertEquals("Pages load fast", all.get(before).get("content"));
    }
}
