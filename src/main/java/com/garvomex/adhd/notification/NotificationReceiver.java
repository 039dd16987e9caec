/*
 * Turns the reminder alarm that NotificationUtil schedules into a status-bar notification.
 * onReceive decodes the request type and dimension from integer ordinals in the intent extras and
 * picks the message text for that dimension. It then builds a notification whose tap opens
 * HomeActivity with the original extras carried over. The copy helpers move an extra only when the
 * incoming intent has it, so the launched activity sees the same keys the alarm carried.
 */
package com.garvomex.adhd.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garvomex.adhd.ADHDApplication.DIMENSION;
import com.garvomex.adhd.HomeActivity;
import com.garvomex.adhd.R;
import com.garvomex.adhd.notification.NotificationUtil.INTENT_EXTRAS;
import com.garvomex.adhd.notification.NotificationUtil.INTENT_TYPE;


public class NotificationReceiver extends BroadcastReceiver {

	/**
	 * Copies an int extra only when the key exists; getIntExtra falls back to defValue only if the
	 * stored value is not an int.
	 */
	private void copyIntExtra(String key, Intent oldIntent, Intent newIntent, int defValue) {
		if (oldIntent.hasExtra(key)) {
			newIntent.putExtra(key, oldIntent.getIntExtra(key, defValue));
		}
	}

	private void copyStringExtra(String key, Intent oldIntent, Intent newIntent) {
		if (oldIntent.hasExtra(key)) {
			newIntent.putExtra(key, oldIntent.getStringExtra(key));
		}
	}

	private void copyBooleanExtra(String key, Intent oldIntent, Intent newIntent, boolean defValue) {
		if (oldIntent.hasExtra(key)) {
			newIntent.putExtra(key, oldIntent.getBooleanExtra(key, defValue));
		}
	}

    @Override
    public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();
		// Both enums travel as ordinals: a missing key reads as 0, which is the first constant,
		// and an ordinal past the end of values() throws ArrayIndexOutOfBoundsException.
		INTENT_TYPE type = NotificationUtil.INTENT_TYPE.values()[extras.getInt(INTENT_EXTRAS.TNI_TYPE.toString())];
		DIMENSION dimension = DIMENSION.values()[extras.getInt(INTENT_EXTRAS.TNI_DIMENSION.toString())];

		// REMINDER is the only request type handled.
		switch (type) {
			case REMINDER:

	            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	            CharSequence from = context.getString(R.string.app_name);
	            String[] s = context.getResources().getStringArray(R.array.DimensionNotifications);
	            // The DimensionNotifications array is indexed by ordinal, so its entries must
	            // follow the DIMENSION declaration order.
	            CharSequence message = s[dimension.ordinal()];
	            CharSequence ticker = from + " " + context.getResources().getString(R.string.NotificationReminder);

	            Intent launchIntent = new Intent(context, HomeActivity.class);
				// The defaults mirror the values NotificationUtil puts in the alarm intent.
				copyIntExtra(INTENT_EXTRAS.TNI_TYPE.toString(), intent, launchIntent, INTENT_TYPE.REMINDER.ordinal());
				copyIntExtra(INTENT_EXTRAS.TNI_DIMENSION.toString(), intent, launchIntent, DIMENSION.BENCHMARK.ordinal());
				copyIntExtra(INTENT_EXTRAS.TNI_LEVEL.toString(), intent, launchIntent, 0);
				copyBooleanExtra(INTENT_EXTRAS.TNI_HAS_FIRED.toString(), intent, launchIntent, false);

	            PendingIntent pi = PendingIntent.getActivity(context, 0, launchIntent, 0);
	            Notification notification = new Notification(R.drawable.icon, ticker, System.currentTimeMillis());
	            // Auto-cancel removes the notification once the user taps it.
	            notification.flags = Notification.FLAG_AUTO_CANCEL;
	            notification.setLatestEventInfo(context, from, message, pi);
	            // With the fixed id 1, a new reminder replaces any reminder notification still
	            // shown instead of adding a second one.
	            nm.notify(1, notification);
				break;
		}
    }
}
