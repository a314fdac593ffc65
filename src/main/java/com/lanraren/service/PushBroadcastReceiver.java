/*
 * Runs PushService only within a daily hour window, driven by alarms aimed back at this receiver.
 * On each delivery onReceive checks the Push record and the Setting. If pushing is off or the hour
 * lies outside the window, closeService stops the service and arms an alarm for the begin hour.
 * Otherwise startService starts the service and arms an alarm for the hour after end.
 */
package com.lanraren.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanraren.entity.Push;
import com.lanraren.entity.Setting;
import com.lanraren.model.PushModel;
import com.lanraren.model.SettingModel;
import com.lanraren.util.LogUtil;

import java.util.Calendar;

public class PushBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Assigned in onReceive before either helper reads it, so the helpers work only during a
	 * delivery.
	 */
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.error("PushBroadcastReceiver onReceive");
		
		this.context = context;
		
		PushModel pushModel = new PushModel(context);
		Push push = pushModel.get();
		if(push.getPushSwitch() == 0) {
			closeService(push.getPushTimeBegin());
			return;
		}
		
		SettingModel settingModel = new SettingModel(context);
		Setting setting = settingModel.getSetting();
		if(!setting.getPushMessage()) {
			closeService(push.getPushTimeBegin());
			return;
		}
		
		Calendar c = Calendar.getInstance();
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		
		// Both bounds are inclusive. With a window of 8 to 22, a delivery at 14:30 starts the
		// service and arms 23:00, where hour 23 fails this test and the service is stopped until
		// 8:00.
		if(push.getPushTimeBegin() <= currentHour  && currentHour <= push.getPushTimeEnd()) {
			startService(push.getPushTimeEnd() + 1);
		} else {
			closeService(push.getPushTimeBegin());
		}
	}
	
	private void startService(int hour) {
		LogUtil.error("PushBroadcastReceiver startService");
		
		Intent serviceIntent = new Intent(context, PushService.class);
		context.startService(serviceIntent);
		
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(System.currentTimeMillis());
		c1.set(Calendar.HOUR_OF_DAY, hour);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		c1.set(Calendar.MILLISECOND, 0);
		// A target hour already passed today moves to tomorrow. An end of 23 gives hour 24, which
		// the lenient Calendar rolls over to the next midnight.
		if(c1.getTimeInMillis() <= System.currentTimeMillis()) c1.add(Calendar.DATE, 1);
		
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The same request code and Intent are used each time, so setting this alarm replaces the
		// one armed before instead of adding another.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, PushBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, c1.getTimeInMillis(), pi);
	}
	
	private void closeService(int hour) {
		LogUtil.error("PushBroadcastReceiver stopService");
		
		Intent serviceIntent = new Intent(context, PushService.class);
		context.stopService(serviceIntent);
		
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(System.currentTimeMillis());
		c1.set(Calendar.HOUR_OF_DAY, hour);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		c1.set(Calendar.MILLISECOND, 0);
		if(c1.getTimeInMillis() <= System.currentTimeMillis()) c1.add(Calendar.DATE, 1);
		
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, PushBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, c1.getTimeInMillis(), pi);
	}
}
