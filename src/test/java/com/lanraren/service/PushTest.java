/*
 * Checks PushBroadcastReceiver and PushService. receive saves a Push with a given switch and
 * hours, runs the receiver, and records whether it started or stopped PushService. It then expects
 * exactly one alarm set in the future, and expects firing that alarm to repeat the same
 * start-or-stop decision. The second test creates the service against the stub server and inspects
 * the notification it posts.
 */
package com.lanraren.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import com.lanraren.TestSupport;
import com.lanraren.activity.SplashActivity;
import com.lanraren.entity.Message;
import com.lanraren.entity.Push;
import com.lanraren.entity.Setting;
import com.lanraren.entity.User;
import com.lanraren.model.PushModel;
import com.lanraren.model.SettingModel;
import com.lanraren.model.UserModel;
import com.quareria.R;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * receive sets this to the trigger time of the last alarm, so the caller can check its hour.
     */
    private final Calendar alarmAt = Calendar.getInstance();

    /**
     * Returns true when the receiver started PushService and false when it stopped it.
     */
    private boolean receive(int pushSwitch, int begin, int end) {
        Push p = new Push();
        p.setPushSwitch(pushSwitch);
        p.setPushTimeBegin(begin);
        p.setPushTimeEnd(end);
        // With an interval of 1, the test expects the next alarm on the following hour: at 13:xx
        // it should fire at hour 14, and at 23:xx at hour 0.
        p.setPushInterval(1);
        new PushModel(app).save(p);
        new PushBroadcastReceiver().onReceive(app, new Intent());
        boolean started = serviceStarted();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        alarmAt.setTimeInMillis(alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        // Firing the alarm runs the receiver again, and idling the main looper lets it finish
        // before the second start-or-stop check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(started, serviceStarted());
        return started;
    }

    /**
     * Exactly one started or stopped PushService intent must be pending, and reading it here
     * removes it from Robolectric's queue before the next call.
     */
    private boolean serviceStarted() {
        Intent started = shadowOf(app).getNextStartedService();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertTrue((started == null) != (stopped == null));
        assertEquals(PushService.class.getName(), (started != null ? started : stopped).getComponent().getClassName());
        return started != null;
    }

    @Test
    public void receiverFollowsSwitchSettingAndHours() {
        // Every case depends on the current hour h. A window h..h starts the service, while switch
        // 0, a window starting after h or a window ending before h stops it. Turning push messages
        // off in the settings stops it even for hours 0 to 23.
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertTrue(receive(1, h, h));
        assertEquals((h + 1) % 24, alarmAt.get(Calendar.HOUR_OF_DAY));
        assertFalse(receive(0, 0, 23));
        assertFalse(receive(1, h + 1, 23));
        assertFalse(receive(1, 0, h - 1));
        Setting s = new SettingModel(app).getSetting();
        s.setPushMessage(false);
        new SettingModel(app).saveSetting(s);
        assertFalse(receive(1, 0, 23));
    }

    @Test
    public void serviceNotifiesNewMessagesOnce() throws Exception {
        User u = new User();
        u.setVisitorId("v-push-" + System.nanoTime());
        new UserModel(app).save(u);
        Push p = new Push();
        p.setPushInterval(1);
        new PushModel(app).save(p);
        TestSupport.server().queuePush(5, "Vote today", "Four-day week", "/content/102");
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        ServiceController<PushService> c = Robolectric.buildService(PushService.class).create();
        Notification[] n = new Notification[1];
        // The service works asynchronously, so the loop polls until a notification titled "Vote
        // today" appears and ignores any others.
        TestSupport.waitFor(() -> {
            for (Notification x : shadowOf(nm).getAllNotifications()) {
                n[0] = "Vote today".equals(x.extras.getCharSequence(Notification.EXTRA_TITLE)) ? x : n[0];
            }
            return n[0] != null;
        });
        c.destroy();
        assertEquals("Four-day week", n[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification should open SplashActivity with the Message as the "message"
        // extra, its url being the app's baseUrl string followed by the queued path.
        Intent open = shadowOf(n[0].contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        Message m = (Message) open.getSerializableExtra("message");
        assertEquals(5, m.getMessageType());
        assertEquals(app.getString(R.string.baseUrl) + "/content/102", m.getUrl());
        // The service already took the queued message, so listing again returns nothing.
        assertTrue(new PushModel(app).listMessage().isEmpty());
    }
}
