/*
 * Background service that, while started, posts a status-bar notification for each message
 * PushModel returns, on a fixed schedule. onCreate schedules a Timer task that runs at once and
 * then every pushInterval hours, or every 5 seconds in dev mode. The task hands each message to
 * sendNotification. onDestroy cancels the timer, which ends the cycle.
 */
package com.lanraren.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;

import com.quareria.R;
import com.lanraren.activity.MainActivity;
import com.lanraren.activity.SplashActivity;
import com.lanraren.common.Config;
import com.lanraren.entity.Message;
import com.lanraren.entity.Push;
import com.lanraren.model.PushModel;
import com.lanraren.util.LogUtil;
import com.lanraren.util.Util;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {

	private PushModel pushModel;
	private NotificationManager mManager;
	/**
	 * Created together with the service object; its task runs on the Timer's own thread, not the
	 * main thread.
	 */
	private Timer timer;
	
	public PushService() {
		timer = new Timer();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override  
    public void onCreate() {
		LogUtil.error("PushService onCreate");
	    mManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
	    pushModel = new PushModel(this);
	    final int pushInterval = pushModel.get().getPushInterval();
	    // The period is in int milliseconds, so 2 hours gives 7,200,000. An interval of 0 makes
	    // schedule throw, because Timer needs a positive period.
	    timer.schedule(new TimerTask() {
			@Override
			public void run() {
				LogUtil.error("PushService timer");
				List<Message> messages = pushModel.listMessage();
				for (Message message : messages) {
					sendNotification(message);
				}
			}
		}, 0, (Config.isDevMode(this) ? 5000 : pushInterval * 60 * 60 * 1000));
	}
	
	@Override  
    public void onStart(Intent intent, int startId) {  
		LogUtil.error("PushService onStart");
    }
	
	private void sendNotification(Message message) {
		Notification notification = new Notification();

        notification.contentView = null;
        
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // The pattern is delay, on, off, on in milliseconds: vibrate 100 ms, pause 200 ms, then
        // vibrate 300 ms.
        long[] vibratePattern = { 0, 100, 200, 300 };
        notification.vibrate = vibratePattern;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.drawable.logo;
        notification.tickerText = message.getTitle();
        
        // PendingIntent
        Intent messageIntent = new Intent(getApplicationContext(), Util.isAppRunning(this, "com.lanraren") ? MainActivity.class : SplashActivity.class);
        // A tap opens MainActivity when Util.isAppRunning reports the app running and
        // SplashActivity otherwise, carrying the message as an extra.
        messageIntent.setAction(Intent.ACTION_VIEW);
        messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        messageIntent.putExtra("message", message);
        
        Push push = pushModel.get();
        // The counter is incremented and saved first, and the stored value plus one then serves as
        // both request code and notification ID. For example, a stored 4 is saved as 5 and 6 is
        // used. Distinct request codes stop FLAG_UPDATE_CURRENT from overwriting an earlier
        // message extra, and distinct IDs keep earlier notifications showing.
        push.setNotificationId(push.getNotificationId() + 1);
        pushModel.save(push);
        // 你所需要启动的Activity
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), push.getNotificationId() + 1, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 设置通知的事件消息
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, message.getTitle());
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, message.getContent());
        notification.contentIntent = pendingIntent;
        mManager.notify(push.getNotificationId() + 1, notification);
	}
	
	@Override  
    public void onDestroy() {  
		LogUtil.error("PushService onDestroy");
        super.onDestroy();
        timer.cancel();
    }
}
