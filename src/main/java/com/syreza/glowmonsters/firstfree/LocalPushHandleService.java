/*
 * IntentService that turns a local-push intent, already matched by LocalPushReceiver, into a
 * status-bar notification. The receiver stores the matching slot in the "index" extra. This
 * service reads the message stored under "msg_<index>" and posts it with the app name as its title
 * and a tap action that reopens MainActivity. It then releases the wake lock the receiver took.
 */
package com.syreza.glowmonsters.firstfree;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.syreza.dependent.ResourceHandle;

public class LocalPushHandleService extends IntentService {
    
    private static final String TAG = "LocalPushHandleService";
    
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager notimgr;

    public LocalPushHandleService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The index defaults to 0 when absent, so a missing extra reads msg_0; a missing message
        // extra leaves msg null.
        long index = intent.getLongExtra("index", 0);
        String msg = intent.getStringExtra("msg_" + index);
        Log.d("cocos2d-x plugin", "Received local push - " + msg);

        sendNotification(msg);

        // Called only after the notification is posted, so the device stays awake until it is out.
        LocalPushReceiver.completeWakefulIntent(intent);
    }
    
    private void sendNotification(String msg) {
        notimgr = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity forward instead of
        // stacking a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pintent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(this.getResources().getString(ResourceHandle.AppName));
        style.bigText(msg);

        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(this)
            .setContentIntent(pintent)
            .setSmallIcon(ResourceHandle.AppIcon)
            .setContentTitle(this.getResources().getString(ResourceHandle.AppName))
            .setContentText(msg)
            .setStyle(style)
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

        // The id is fixed, so each new push replaces the previous notification rather than adding
        // another.
        notimgr.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
