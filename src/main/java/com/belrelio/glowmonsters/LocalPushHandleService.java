/*
 * Turns an accepted local-push intent into a status-bar notification. LocalPushReceiver picks the
 * matching slot, stores it as "index", and starts this service under a wake lock. onHandleIntent
 * reads the message stored under "msg_<index>", posts it, then releases that wake lock. Every
 * notification uses the same ID, so a new one replaces the previous one rather than stacking.
 */
package com.belrelio.glowmonsters;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.syreza.dependent.ResourceHandle;

public class LocalPushHandleService extends IntentService
{
	private static final String TAG = "LocalPushHandleService";

	private NotificationManager notimgr;
	public static final int NOTIFICATION_ID = 1;

	public LocalPushHandleService() {
		super(TAG);
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		// With no index extra this defaults to 0, so msg_0 is read; a missing message gives a null
		// body.
		long idx = intent.getLongExtra("index", 0);
		String body = intent.getStringExtra("msg_"+idx);
		Log.d("cocos2d-x plugin", "Received local push - " + body);
		sendNotification(body);
		// Called after the notification is posted; this ends the wake lock taken by
		// startWakefulService.
		LocalPushReceiver.completeWakefulIntent(intent);
	}
	private void sendNotification(String msg) {
		notimgr = (NotificationManager)
				this.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, MainActivity.class);
		// Tapping the notification brings an existing MainActivity to the front instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pintent = PendingIntent.getActivity(
				this, 0, intent, 0);

		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		style.setBigContentTitle(getResources().getString(ResourceHandle.AppName));
		style.bigText(msg);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
						.setContentIntent(pintent)
						.setSmallIcon(ResourceHandle.AppIcon)
						.setContentTitle(getResources().getString(ResourceHandle.AppName))
						.setContentText(msg)
						.setStyle(style)
						.setAutoCancel(true)
						.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

		notimgr.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
