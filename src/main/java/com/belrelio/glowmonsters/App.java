/*
 * Concrete application that supplies the startup hooks AppBase.onCreate calls: a screen on/off
 * receiver that forwards the state to Plugin, an empty GCM hook, and an analytics tracker. The
 * static instance is set only after super.onCreate returns, so App.instance() is still null while
 * those hooks run.
 */
package com.belrelio.glowmonsters;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syreza.dependent.AppBase;
import com.syreza.dependent.ResourceHandle;
import com.syreza.dependent.ScreenReceiverBase;
import com.syreza.shared.Action;
import com.syreza.shared.Plugin;

public class App extends AppBase
{
	static App inst = null;

	public static App instance() {
		return inst;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// MainActivity.getApp reads this field, so it must be set before any activity is created.
		inst = this;
	}

	@Override
	protected void initScreenReceiver() {
		ScreenReceiverBase receiver = new ScreenReceiverBase();
		receiver.setEventHandler(new Action() {
			@Override
			public void run(Object arg) {
				// The event argument must be a Boolean; any other type throws ClassCastException.
				boolean turn_on = ((Boolean)arg).booleanValue();
				if (turn_on) {
					Log.d("cocos2d-x plugin", "ScreenReceiver::onEvent(): turn on");
					Plugin.notifyScreenTurnOn();
				} else {
					Log.d("cocos2d-x plugin", "ScreenReceiver::onEvent(): turn off");
					Plugin.notifyScreenTurnOff();
				}
			}
		});
		registerReceiver(receiver, ScreenReceiverBase.createIntentFilter());
	}

	@Override
	protected void initGcm() {
	}

	@Override
	protected Tracker initTracker() {

		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		Tracker tracker = analytics.newTracker(this.getStringById(ResourceHandle.TrackingId));
		tracker.setAppName(this.getStringById(ResourceHandle.AppName));
		// Reports version code 0 if the package lookup failed, because getVersionCode swallows
		// that error.
		tracker.setAppVersion(Integer.toString(this.getVersionCode()));

		// A single app-view hit is sent when the tracker is built during application startup.
		tracker.send(new HitBuilders.AppViewBuilder().build());

		return tracker;
	}

}
