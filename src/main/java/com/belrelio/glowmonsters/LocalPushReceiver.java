/*
 * Filters local-push broadcasts by timing and passes accepted ones, with the matched slot stored
 * as "index", to LocalPushHandleService under a wake lock.
 */
package com.belrelio.glowmonsters;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class LocalPushReceiver extends WakefulBroadcastReceiver {

	// Accepts the intent if the elapsed time lies within a quarter period of one of the scheduled times
	boolean isValid(Intent intent) {
		long count = intent.getLongExtra("count", 0);
		long start = intent.getLongExtra("start", 0);
		long period = intent.getLongExtra("period", 0);
		long now = System.currentTimeMillis();
		// Slot times time_0 to time_(count-1) are offsets from the start extra.
		long ms = now - start;
		for (int i=0;i<count;i++){
			long t = intent.getLongExtra("time_"+i, 0);
			// Example: a period of 3600000 accepts a slot less than 900000 ms away. A period of 0
			// never matches. The first matching slot wins.
			if (Math.abs(ms - t) * 4 < period) {
				intent.putExtra("index", (long) i);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isValid(intent)) {
			ComponentName comp = new ComponentName(context.getPackageName(), LocalPushHandleService.class.getName());
			startWakefulService(context, intent.setComponent(comp));
			setResultCode(Activity.RESULT_OK);
		}
	}
}
