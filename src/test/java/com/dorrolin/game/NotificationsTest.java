/*
 * Checks that the engine's local notifications are scheduled with AlarmManager at the expected
 * local clock time, and that they show a notification when delivered. clockAt moves the JVM
 * default time zone so that the wall clock reads a chosen time without touching the system millis,
 * and the original zone is restored after each test. Scheduled alarms are read from the alarm
 * shadow. fire sends an alarm's PendingIntent and idles the main looper so the receiver can post
 * its notification.
 */
package com.dorrolin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** G8: the engine's local notifications, at the local clock time the test sets. */
public class NotificationsTest extends ServicesTestCase {
	/**
	 * Captured when the test object is made, before any clockAt call, so that restoreZone puts
	 * back the real default.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Makes the local clock read h:m:s now, through the default time zone. */
	private static void clockAt(int h, int m, int s) {
		long day = 24 * 3600 * 1000L;
		// The offset is the target time of day minus the current UTC time of day, wrapped into 0
		// to one day. At 10:00:00 UTC with a target of 22:00:30, it comes to 43230000 ms.
		long offset = Math.floorMod(((h * 60L + m) * 60 + s) * 1000 - System.currentTimeMillis() % day, day);
		// Offsets over half a day are made negative, keeping the zone within ±12 h. In the
		// example, 43230000 exceeds 43200000, so the zone is -11:59:30, and 10:00:00 UTC reads
		// 22:00:30 locally.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
	}

	private static String timeOf(ScheduledAlarm alarm) {
		Calendar at = Calendar.getInstance();
		// Calendar.getInstance uses the shifted default zone, so the fields read as local time.
		at.setTimeInMillis(alarm.triggerAtTime);
		return String.format("%02d:%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
	}

	/** Delivers the alarm now and returns the notifications shown. */
	private List<Notification> fire(ScheduledAlarm alarm) throws Exception {
		// Sending the PendingIntent delivers the alarm now instead of waiting for its trigger
		// time.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void notificationsFireAtTheirTimeAndAfterTheQuietHoursAtTheirEnd() throws Exception {
		LocalNotificationManager.InitTuiSong();
		clockAt(22, 0, 30);
		// Requested at 22:00:30, after the hour 20 passed here, the alarm is expected at 08:30:00
		// rather than that evening. It must be an exact alarm, not a windowed one.
		LocalNotificationManager.TuiAfterMinute(3, 30, 8, 20, "Daily reward");
		ScheduledAlarm morning = alarms().getNextScheduledAlarm();
		assertEquals("08:30:00", timeOf(morning));
		assertEquals(ShadowAlarmManager.WINDOW_EXACT, morning.getWindowLengthMs());

		clockAt(12, 0, 5);
		LocalNotificationManager.TuiAfterMinute(6, 0, 8, 20, "Your energy is full");
		ScheduledAlarm noon = alarms().getNextScheduledAlarm();
		// With zero minutes at 12:00:05, the trigger falls on 12:00:00, so the seconds are
		// dropped.
		assertEquals("12:00:00", timeOf(noon));
		List<Notification> shown = fire(noon);
		assertEquals(1, shown.size());
		System.out.println("notification: " + shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
				+ shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals("Your energy is full", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// A one-shot notification at a set second is shown when it fires then.
		clockAt(12, 5, 31);
		Calendar now = Calendar.getInstance();
		// Calendar months start at 0, hence the +1 for the month this call takes. The set time,
		// 12:05:30, is one second before the clock.
		LocalNotificationManager.RegistTuiSong(7, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 12, 5, 30, 0, "Arena opens");
		// Two notifications are expected because the noon one posted earlier is still shown
		// alongside this one.
		assertEquals(2, fire(alarms().getNextScheduledAlarm()).size());
	}

	@Test
	public void lateAlarmIsDroppedAndTheRemoveCallsCancelWhatTheyName() throws Exception {
		LocalNotificationManager.InitTuiSong();
		clockAt(12, 0, 5);
		Calendar now = Calendar.getInstance();
		// Set for 11:58:00, two minutes before the clock. Delivering it shows nothing, so a late
		// alarm is dropped; peek leaves it scheduled.
		LocalNotificationManager.RegistTuiSong(4, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 11, 58, 0, 24, "Daily");
		assertTrue(fire(alarms().peekNextScheduledAlarm()).isEmpty());

		LocalNotificationManager.TuiAfterMinuteAt(5, 0, 20, 0, "Evening boss");
		assertEquals(2, alarms().getScheduledAlarms().size());
		LocalNotificationManager.removeNoramlAlarm();
		// removeNoramlAlarm cancels the alarm from RegistTuiSong and leaves the 20:00 one from
		// TuiAfterMinuteAt, which removeDandianAlarm then cancels.
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals("20:00:00", timeOf(alarms().peekNextScheduledAlarm()));
		LocalNotificationManager.removeDandianAlarm();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}
}
