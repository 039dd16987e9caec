/*
 * Schedules one reminder alarm. scheduleNotification clears the app's shown notifications and
 * computes a wall-clock time offset from now. It then registers a broadcast to
 * NotificationReceiver whose extras carry the reminder type, the benchmark dimension, level 0 and
 * a false fired flag. The enums name the request kinds and the extra keys that the receiver reads
 * back.
 */
package com.garvomex.adhd.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garvomex.adhd.ADHDApplication;

import java.util.Calendar;

public class NotificationUtil {

	/**
	 * Sent as an ordinal, so the order of the constants is part of the format NotificationReceiver
	 * decodes.
	 */
	public enum INTENT_TYPE {
		REMINDER
	}

	/**
	 * The constant names, through toString, serve as the intent extra keys.
	 */
	public enum INTENT_EXTRAS {
		TNI_TYPE, TNI_DIMENSION, TNI_LEVEL, TNI_HAS_FIRED
	}

	/** Configure a one-shot alarm that sends a notification after the time provided */
	public static void scheduleNotification(Context context, int days, int hours, int minutes) {

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
		
		// Calendar.add normalises overflow, so hours = 30 moves the time one day and six hours
		// ahead; negative arguments move it back.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.add(Calendar.HOUR_OF_DAY, hours);
		c.add(Calendar.MINUTE, minutes);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtra(NotificationUtil.INTENT_EXTRAS.TNI_TYPE.toString(), INTENT_TYPE.REMINDER.ordinal());
		intent.putExtra(NotificationUtil.INTENT_EXTRAS.TNI_DIMENSION.toString(), ADHDApplication.DIMENSION.BENCHMARK.ordinal());
		intent.putExtra(NotificationUtil.INTENT_EXTRAS.TNI_LEVEL.toString(), 0);
		intent.putExtra(NotificationUtil.INTENT_EXTRAS.TNI_HAS_FIRED.toString(), false);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
		// receiver, so only the latest reminder stays scheduled.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
		
	}
}
