/*
 * Checks PushModel against the stub server from TestSupport. The first test expects listed
 * messages to come back in the order they were queued, and each only once. The second test expects
 * a saved Push to read back with every field intact. The message test saves a user with a visitor
 * id through UserModel before it lists anything, then queues two pushes on the server.
 */
package com.lanraren.model;

import static org.junit.Assert.*;

import android.content.Context;
import com.lanraren.TestSupport;
import com.lanraren.entity.Message;
import com.lanraren.entity.Push;
import com.lanraren.entity.User;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushModelTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final PushModel model = new PushModel(ctx);
    private final StubServer server = TestSupport.server();

    @Test
    public void listMessageParsesNewMessagesOnce() {
        User u = new User();
        // A nanoTime suffix gives each run its own visitor id.
        u.setVisitorId("p" + System.nanoTime());
        new UserModel(ctx).save(u);
        // The result of this first call is thrown away, so only the two pushes queued below are
        // expected in the next result.
        model.listMessage();
        server.queuePush(5, "T1", "C1", "/content/101");
        // An empty path is expected to become a null url, while the first push's path is expected
        // at the end of a longer url.
        server.queuePush(0, "T2", "C2", "");
        List<Message> got = model.listMessage();
        assertEquals(2, got.size());
        assertEquals(5, got.get(0).getMessageType());
        assertEquals("T1", got.get(0).getTitle());
        assertEquals("C1", got.get(0).getContent());
        assertTrue(got.get(0).getUrl().endsWith("/content/101"));
        assertEquals(0, got.get(1).getMessageType());
        assertEquals("T2", got.get(1).getTitle());
        assertNull(got.get(1).getUrl());
        // A third call returns nothing, because messages already returned are not delivered again.
        assertTrue(model.listMessage().isEmpty());
    }

    @Test
    public void savedPushReadsBack() {
        Push p = new Push();
        p.setPushMode(2);
        p.setPushSwitch(1);
        p.setPushInterval(5);
        p.setPushTimeBegin(8);
        p.setPushTimeEnd(22);
        p.setNotificationId(7);
        model.save(p);
        p = model.get();
        // Six different values make any swapped or dropped field fail the array comparison.
        assertArrayEquals(new int[] {2, 1, 5, 8, 22, 7}, new int[] {p.getPushMode(), p.getPushSwitch(), p.getPushInterval(),
                p.getPushTimeBegin(), p.getPushTimeEnd(), p.getNotificationId()});
    }
}
