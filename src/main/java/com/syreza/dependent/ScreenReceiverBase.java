/*
 * Forwards screen on and off broadcasts to a single Action handler. The handler must be set
 * through setEventHandler before the receiver is registered, because onReceive calls it without a
 * null check.
 */
package com.syreza.dependent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.syreza.shared.Action;

public class ScreenReceiverBase extends BroadcastReceiver {

	Action handler = null;

	public static IntentFilter createIntentFilter() {
		// Android delivers these two actions only to receivers registered at run time with a
		// filter like this one.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		return filter;
	}

	public void setEventHandler(Action handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The handler gets Boolean.TRUE when the screen turned on and Boolean.FALSE when it turned off.
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) handler.run(Boolean.TRUE);
		else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) handler.run(Boolean.FALSE);
	}
}
