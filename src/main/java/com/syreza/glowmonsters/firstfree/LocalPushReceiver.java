/*
 * Broadcast receiver that checks whether a scheduled local push is due now. If one is, it hands
 * the intent to LocalPushHandleService while holding a wake lock.
 */
package com.syreza.glowmonsters.firstfree;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class LocalPushReceiver extends WakefulBroadcastReceiver {
    boolean isValid(Intent intent) {
        long count = intent.getLongExtra("count", 0);
        long start = intent.getLongExtra("start", 0);
        long period = intent.getLongExtra("period", 0);
        
        long current = System.currentTimeMillis() - start;
        for (int i = 0; i < count; i++) {
            long t = intent.getLongExtra("time_" + i, 0);
            // A slot matches when now is within a quarter period of its offset from start.
            // Example: with period 60000, time_i 3600000 and current 3610000, 10000*4 = 40000 <
            // 60000, so slot i matches. A count of 0 never matches.
            if (Math.abs(current - t) * 4 < period) {
                // Stored on the same intent, so the service can find msg_<i>; it must be set
                // before the intent is forwarded.
                intent.putExtra("index", (long)i);
                return true;
            }
        }

        return false;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.isValid(intent)) {
            ComponentName comp = new ComponentName(context.getPackageName(), LocalPushHandleService.class.getName());
            this.startWakefulService(context, intent.setComponent(comp));
            this.setResultCode(Activity.RESULT_OK);
        }
    }
}
