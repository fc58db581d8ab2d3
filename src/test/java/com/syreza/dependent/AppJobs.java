package com.syreza.dependent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syreza.shared.Plugin;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import host.Launcher;

/** The jobs that each app does with its own classes; run once per app by its AppTest. */
public abstract class AppJobs extends AppCase {

	@Test
	public void appStartMakesTrackerAndSendsAppView() {
		assertEquals(app.getPackageName() + ".App", app.getClass().getName());
		assertTrue(logged("hit {&an=App, &av=1, &t=screenview, &tid=UA-00000000-0}"));
	}

	@Test
	public void screenOnAndOffReachNativeSide() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertSignal(2090, "action", 3);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertSignal(2090, "action", 2);
	}

	@Test
	public void mainScreenStartAndStopReachNativeSide() throws Exception {
		launch();
		assertSignal(2100, "action", 2);
		main.pause().stop();
		assertSignal(2100, "action", 3);
		main.destroy();
		main = null;
	}

	@Test
	public void localNotificationsReachTheAppsOwnReceiverAndService() throws Exception {
		Plugin.sendSignal(2140, register("Time to play", 2000));
		Plugin.sendSignal(2140, register("Come back", 4000));
		Plugin.sendSignal(2140, "<DynamicMap><Dynamic key=\"action\" type=\"int32\">6</Dynamic></DynamicMap>");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(2000, alarm.getIntervalMs());
		Intent fired = new Intent(shadowOf(alarm.operation).getSavedIntent());
		assertEquals(app.getPackageName() + ".LocalPushReceiver", fired.getComponent().getClassName());

		// The alarm as it fires 4 s after the commit
		app.sendOrderedBroadcast(fired.putExtra("start", System.currentTimeMillis() - 4000), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Launcher.runServices(app));
		Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("App", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getPackageName() + ".MainActivity", shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		Plugin.sendSignal(2140, "<DynamicMap><Dynamic key=\"action\" type=\"int32\">5</Dynamic></DynamicMap>");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	protected static String register(String msg, long time) {
		return "<DynamicMap><Dynamic key=\"action\" type=\"int32\">1</Dynamic><Dynamic key=\"value\" type=\"string\">" + msg
				+ "</Dynamic><Dynamic key=\"time\" type=\"int64\">" + time + "</Dynamic></DynamicMap>";
	}
}
