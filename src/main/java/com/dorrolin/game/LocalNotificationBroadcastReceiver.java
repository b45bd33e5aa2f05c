/*
 * Handles the alarm broadcasts scheduled by LocalNotificationManager.setAlarm and turns them into
 * notifications that open the activity named in the extras. It posts only when classname and
 * iconid are present, the current time of day falls in the scheduled minute, and, for weekly
 * alarms, the weekday matches. Notifications are posted only on Jelly Bean or later.
 */
package com.dorrolin.game;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ahlm", "receive: alarm content"+intent.getStringExtra("content"));
		String classname = intent.getStringExtra("classname");
		String appName = intent.getStringExtra("appname");
		String content = intent.getStringExtra("content");
		// Missing extras read as 0 or null, and a 0 icon id skips the notification entirely.
		int index = intent.getIntExtra("index", 0);
		int iconid = intent.getIntExtra("iconid", 0);
		int interval=intent.getIntExtra("interval", 0);
		long time=intent.getLongExtra("time", 0);
		
		if (classname!=null && !classname.equals("") && iconid!=0)
		{
			Calendar nowCalendar = Calendar.getInstance();
			// DAY_OF_WEEK values do not depend on the first day of the week, so this setting
			// leaves the weekday test unchanged.
			nowCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			int nowWeekDay = nowCalendar.get(Calendar.DAY_OF_WEEK);
			int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
			int nowMinute = nowCalendar.get(Calendar.MINUTE);
			int nowSecond = nowCalendar.get(Calendar.SECOND);
			
			Calendar timeCalendar=Calendar.getInstance();
			timeCalendar.setTimeInMillis(time);
			int timeWeekDay = timeCalendar.get(Calendar.DAY_OF_WEEK);
			int timeHour = timeCalendar.get(Calendar.HOUR_OF_DAY);
			int timeMinute = timeCalendar.get(Calendar.MINUTE);
			int timeSecond = timeCalendar.get(Calendar.SECOND);
			// Only hour and minute are compared, so a daily alarm repeating on later days still
			// matches. For an alarm scheduled at 09:30:20, delivery at 09:30:05 gives dtMinute 0
			// and a second gap of -15, which passes; delivery at 09:31:02 gives dtMinute 1 and is
			// dropped.
			int dtMinute=nowHour*60+nowMinute-timeHour*60-timeMinute;
			// Only notify within 10 seconds of the scheduled time, in the scheduled minute
			if(interval==24)
			{
				if(dtMinute>=0 && dtMinute<1 && nowSecond-timeSecond<=10)
				{
					Intent pintent = new Intent();
					// A tap opens that class in this package. The request code is the alarm index,
					// and FLAG_UPDATE_CURRENT refreshes an existing intent with the same index.
					pintent.setClassName(context.getPackageName(), classname);
					
					
					PendingIntent contentIntent = PendingIntent.getActivity(context,
								index, pintent, PendingIntent.FLAG_UPDATE_CURRENT);
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
						Notify(context, appName, content, contentIntent,iconid,index);
					}
				}
			}else if(interval==24*7)
			{
				// Weekly alarms also need today's weekday to equal the scheduled one.
				if(nowWeekDay==timeWeekDay&&dtMinute>=0 && dtMinute<1 &&nowSecond-timeSecond<=10)
				{
					Intent pintent = new Intent();
					pintent.setClassName(context.getPackageName(), classname);
					
					PendingIntent contentIntent = PendingIntent.getActivity(context,
								index, pintent, PendingIntent.FLAG_UPDATE_CURRENT);
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
						Notify(context, appName, content, contentIntent,iconid,index);
				
					
					}
				}
				
			}else {
				if(dtMinute>=0 && dtMinute<1 && nowSecond-timeSecond<=10)
				{	
						Intent pintent = new Intent();
						pintent.setClassName(context.getPackageName(), classname);
						
						PendingIntent contentIntent = PendingIntent.getActivity(context,
								index, pintent, PendingIntent.FLAG_UPDATE_CURRENT);
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
							Notify(context, appName, content, contentIntent,iconid,index);
						}
					
					
				}
			}
			
		}
		
	}

	/**
	 * Builds an auto-cancelling, high-priority notification. notify uses index as its id, so a
	 * later notification with the same index replaces the earlier one.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void Notify(Context context, CharSequence title,
			CharSequence content, PendingIntent contentIntent,int iconid ,int index) {
		
		Notification notification = new Notification.Builder(context)
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(contentIntent)
				.setSmallIcon(iconid)
				.setTicker(content)
				.setPriority(Notification.PRIORITY_HIGH).build();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(index,notification);
	}
}
