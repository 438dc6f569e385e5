/*
 * Receives the alarm broadcast scheduled by MainActivity.RegisterNotification and posts a
 * notification whose text is the "message" extra; tapping it opens MainActivity.
 */
package com.welronia.outpost;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class NotificationAlarm extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentText(message).setContentTitle("Outpost")
		        .setWhen(System.currentTimeMillis());
		// The id is the current time cast to int, so each alarm posts a separate notification
		// instead of replacing the last one.
		int mId=(int) System.currentTimeMillis();
		PendingIntent contentIntent;
		Intent notificationIntent;
		notificationIntent = new Intent(context, MainActivity.class) ;
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent for opening the activity.
		contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		NotificationManager mNotificationManager =
	    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noti = mBuilder.build();
		// Assigning flags here overwrites any flags the builder set: auto-cancel removes the
		// notification on tap, insistent repeats its sound until it is handled, and show-lights
		// enables the LED.
		noti.flags= Notification.FLAG_AUTO_CANCEL|Notification.FLAG_INSISTENT|Notification.FLAG_SHOW_LIGHTS;
		mNotificationManager.notify(mId, noti);
	}

}
