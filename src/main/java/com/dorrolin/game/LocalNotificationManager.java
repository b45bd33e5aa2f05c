/*
 * Schedules and cancels notification alarms through AlarmManager, each one a broadcast to
 * LocalNotificationBroadcastReceiver identified by an alarm id used as request code and action
 * suffix. InitTuiSong must run first, since scheduling and removal read the activity it stores.
 * Ids from RegistTuiSong are offset by 1000, every scheduled id is recorded in dandianNotify, and
 * notifyNum tracks one past the highest offset id.
 */
package com.dorrolin.game;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class LocalNotificationManager {
	/**
	 * Null until InitTuiSong runs; setAlarm would then throw, while removeAlarm only prints the
	 * exception.
	 */
	static Activity activity;
	static int MaxDandianNotifyNum=1000;
	/**
	 * Starts at the offset and grows to one past the highest offset id registered.
	 */
	static int notifyNum = MaxDandianNotifyNum;
	static String suffix="kofworld";
	static ArrayList<Integer> dandianNotify = new ArrayList<Integer>();

	public static void InitTuiSong(){
		activity = GameApp.getApp();
	}
	
	/**
	 * 
	 * @param id
	 * @param y 年
	 * @param m 月，从1开始
	 * @param d 日
	 * @param h 小时
	 * @param dMin 分钟
	 * @param s 秒
	 * @param interval 24为每天重复，168为每周重复，其他为不重复
	 * @param content
	 */
	public static void RegistTuiSong(int id, int y, int m, int d, int h,int dMin,int s,int interval,String content)
	{
		// Calendar months start at 0, so m=1 becomes January.
		long time = getAlertTime(y,m-1,d,h,dMin,s);
		if (!dandianNotify.contains(MaxDandianNotifyNum+id))
			dandianNotify.add(MaxDandianNotifyNum+id);
		// For id 5 the alarm id is 1005, and notifyNum becomes max(1000, 1006) = 1006.
		notifyNum = Math.max(notifyNum, MaxDandianNotifyNum+id+1);
		setAlarm(time, MaxDandianNotifyNum+id, interval, content);
		Log.i("**********", "y:" + y+" m:" +m+" d"+d+" h"+h+" Min"+dMin+" s"+s +" msg:" + content + "");
	}
	
	/**
	 * 
	 * @param id
	 * @param after 单位为分钟
	 * @param hBengin 在指定的时间之后推送
	 * @param hEnd 在指定的时间之前推送
	 * @param content
	 */
	public static void TuiAfterMinute(int id, int after, int hBengin, int hEnd, String content){
		// The list is capped at 1000 ids, and an empty or reversed hour window is refused.
		if (dandianNotify.size() >= MaxDandianNotifyNum || hBengin>=hEnd) return;
		Calendar cal = Calendar.getInstance();
		int curHour = cal.get(Calendar.HOUR_OF_DAY);
		int curMinute = cal.get(Calendar.MINUTE);
		cal.set(Calendar.SECOND, 0);
		long alertTime = cal.getTimeInMillis();
		long addedinterval=0;
		if (curHour<hBengin) {
			// Before the window, the alarm shifts to hBengin today. At 06:40 with hBengin 8 this
			// gives 1920-1840 = 80 minutes, landing at 08:00 before after is added.
			addedinterval=(hBengin+24)*60 - ((curHour+24)*60+curMinute);
		}
		else if(curHour>hEnd) {
			// Past hEnd, the alarm shifts to hBengin tomorrow. At 23:10 with hBengin 8 this gives
			// 50+480 = 530 minutes, and the hEnd hour itself counts as inside the window.
			addedinterval=(24-curHour)*60 -curMinute+hBengin*60;
		}
		alertTime +=(after+addedinterval)*60*1000l;
		// Reusing an id cancels its pending alarm before the new one is set.
		if (dandianNotify.contains(id)) 
			removeAlarm(id);
		else
			dandianNotify.add(id);
		setAlarm(alertTime, id, 0, content);
	}
	
	/**
	 * 
	 * @param id
	 * @param after
	 * @param atHour 指定推送的小时 24小时格式
	 * @param atMinute 指定的分钟
	 * @param msg
	 */
	public static void TuiAfterMinuteAt(int id, int after, int atHour, int atMinute, String msg){
		if (dandianNotify.size() >= MaxDandianNotifyNum) return;
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, atHour);
		cal.set(Calendar.MINUTE, atMinute);
		cal.set(Calendar.SECOND, 0);
		// A time already past today moves to the same time tomorrow.
		if (cal.getTimeInMillis()<now.getTimeInMillis()) {
			// An overflowing day of year rolls into the next year, since Calendar is lenient by
			// default.
			cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR)+1);
		}
		if (dandianNotify.contains(id)) removeAlarm(id);
		else dandianNotify.add(id);
		setAlarm(cal.getTimeInMillis(), id, 0, msg);
	}
	
	public static long getAlertTime(int y, int m, int d, int h,int dMin,int s){
		Calendar cal = Calendar.getInstance();
		cal.set(y, m, d, h, dMin, s);
		return cal.getTimeInMillis();
	}
	
	public static void setAlarm(long time,int alarmid,int interval,String msg){
	    AlarmManager alarmMgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(activity.getApplicationContext(),
				LocalNotificationBroadcastReceiver.class);
		intent.putExtra("classname", activity.getClass()
				.getCanonicalName());
		intent.putExtra("content", msg);
		intent.putExtra("appname", activity.getString(R.string.app_name));
		intent.putExtra("iconid", R.drawable.ic_launcher);
		intent.putExtra("index", alarmid);
		intent.putExtra("time", time);
		intent.putExtra("interval", interval);
		// A distinct action per id keeps each alarm's intent separate, so removeAlarm can rebuild
		// and cancel it by id alone.
		intent.setAction(suffix+alarmid);
		PendingIntent pendIntent = PendingIntent.getBroadcast(
				activity.getApplicationContext(), alarmid,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Log.i("ahlm", "time: "+String.valueOf(time));
	    // 24 repeats daily and 168 weekly; any other value sets a one-shot exact alarm.
	    if (interval == 24)
	    {
	    	alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendIntent);
	    }
	    else if (interval == 24 * 7)
	    {
	    	alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY * 7, pendIntent);
	    }
	    else
	    {
	    	alarmMgr.setExact(AlarmManager.RTC_WAKEUP, time,  pendIntent);
	    }
	}
	
	/**
	 * Rebuilds the same component, action and request code, which is what cancel matches on, so
	 * the extras are not needed.
	 */
	public static void removeAlarm(int index){
		try{
			AlarmManager alarmMgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(activity.getApplicationContext(),
					LocalNotificationBroadcastReceiver.class);
			intent.setAction(suffix+index);
			PendingIntent sender = PendingIntent.getBroadcast(
					activity.getApplicationContext(), index, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			alarmMgr.cancel(sender);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void removeNoramlAlarm(){
		if (notifyNum < MaxDandianNotifyNum) return;
		// Covers the offset ids from 1000 up to notifyNum-1, then resets the counter.
		for (int i =MaxDandianNotifyNum;i<notifyNum;i++){
			removeAlarm(i);
		}
		notifyNum = MaxDandianNotifyNum;
	}
	
	public static void removeDandianAlarm(){
		for(int i :dandianNotify) removeAlarm(i);
		dandianNotify.clear();
	}
	
	public static void removeAllAlarm(){
		// Unlike removeDandianAlarm, this keeps the id list after cancelling.
		for(int j=0;j<dandianNotify.size();j++)
			removeAlarm(dandianNotify.get(j));
	}
}
