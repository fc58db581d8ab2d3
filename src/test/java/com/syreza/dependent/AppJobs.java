/*
 * Checks the paths that each app runs through its own classes. These are the tracker at start, and
 * the screen and main screen state reported as signals 2090 and 2100 (action 2 for on or started,
 * 3 for off or stopped). Local notifications are also checked: they go through one repeating alarm
 * to the app's receiver and service. Setup and teardown of the main screen and the answers to
 * video ad requests round out the jobs. A concrete subclass names the app through @AppRunner.App
 * and adds its own checks.
 */
package com.syreza.dependent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.WindowManager;

import com.syreza.shared.GooglePlayBillHandle;
import com.syreza.shared.Plugin;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import host.Launcher;
import host.NativeSide;

/** The jobs that each app does with its own classes; run once per app by its AppTest. */
public abstract class AppJobs extends AppCase {

	@Test
	public void appStartMakesTrackerAndSendsAppView() {
		// The application object must be the package's own App class, so that the jobs really
		// exercise that app.
		assertEquals(app.getPackageName() + ".App", app.getClass().getName());
		// The Tracker stub logs each hit with its fields in key order, so the whole line can be
		// matched; a screenview at start shows that the app view was sent.
		assertTrue(logged("hit {&an=App, &av=1, &t=screenview, &tid=UA-00000000-0}"));
	}

	@Test
	public void screenOnAndOffReachNativeSide() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// sendBroadcast only queues delivery; idling the main looper runs the receiver before the
		// check.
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
		// Pausing and stopping alone must send action 3, so destroy comes afterwards and main is
		// cleared, keeping endApp from running the lifecycle a second time.
		main.pause().stop();
		assertSignal(2100, "action", 3);
		main.destroy();
		main = null;
	}

	@Test
	public void localNotificationsReachTheAppsOwnReceiverAndService() throws Exception {
		// Action 1 adds a message with its time in milliseconds; the Long makes map send it as
		// int64.
		Plugin.sendSignal(2140, map("action", 1, "value", "Time to play", "time", 2000L));
		Plugin.sendSignal(2140, map("action", 1, "value", "Come back", "time", 4000L));
		// Action 6 commits both messages as one alarm, repeating every 2000 ms, so that it comes
		// round at both 2000 and 4000.
		Plugin.sendSignal(2140, map("action", 6));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(2000, alarm.getIntervalMs());
		// The saved intent is copied, so that the start extra is added without touching the
		// scheduled one.
		Intent fired = new Intent(shadowOf(alarm.operation).getSavedIntent());
		assertEquals(app.getPackageName() + ".LocalPushReceiver", fired.getComponent().getClassName());

		// The alarm as it fires 4 s after the commit
		app.sendOrderedBroadcast(fired.putExtra("start", System.currentTimeMillis() - 4000), null);
		shadowOf(Looper.getMainLooper()).idle();
		// A count of 1 means the receiver accepted this firing and started the app's service once.
		assertEquals(1, Launcher.runServices(app));
		// The notification with id 1 carries the message registered for 4000 ms, since the firing
		// is 4000 ms after start, and its title is the app name.
		Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("App", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getPackageName() + ".MainActivity", shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		// Action 5 removes the alarm that action 6 scheduled.
		Plugin.sendSignal(2140, map("action", 5));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void mainScreenSetsUpItsServicesAndScreen() throws Exception {
		BaseActivity activity = launch();
		// The app holds the running activity while it lives and drops it after destroy, as checked
		// below.
		assertSame(activity, app.getActivity());
		// Launching connects Play services exactly once, which the Play stub does at once, so
		// exactly one 2060 answer with action 2 is expected.
		assertEquals(1, NativeSide.received.stream().filter(signal -> signal.startsWith("2060 ")).count());
		assertSignal(2060, "action", 2);
		// The billing connection is the GooglePlayBillHandle singleton: bound at launch and
		// unbound after destroy.
		assertTrue(shadowOf(app).getBoundServiceConnections().contains(GooglePlayBillHandle.instance()));
		assertTrue(logged("UnityAds.init(): 54668"));
		assertTrue(logged("GoogleAnalytics: activity start " + activity.getClass().getName()));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// The keep-screen-on flag is already cleared at pause, before stop.
		main.pause();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		main.stop().destroy();
		main = null;
		assertTrue(logged("GoogleAnalytics: activity stop " + activity.getClass().getName()));
		assertNull(app.getActivity());
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(GooglePlayBillHandle.instance()));
	}

	@Test
	public void videoAdPlaysForItsZoneAndAnswersAtOnceWithoutOne() throws Exception {
		launch();
		Plugin.sendSignal(2130, map("category", 1001, "key", 1000));
		assertSignal(2130, "category", 1001, "key", 1000, "return", 1002);
		Plugin.sendSignal(2130, map("category", 1001, "key", 1001));
		assertSignal(2130, "category", 1001, "key", 1001, "return", 1000);
	}

	@Test
	public void receiverTakesOnlyAlarmsWithinAQuarterPeriodOfARegisteredTime() throws Exception {
		// Two registered times are set, 2000 and 4000 ms, on a 2000 ms period; only the second one
		// has a message.
		Intent alarm = new Intent().setClassName(app, app.getPackageName() + ".LocalPushReceiver").putExtra("count", 2L)
				.putExtra("period", 2000L).putExtra("time_0", 2000L).putExtra("time_1", 4000L).putExtra("msg_1", "Come back");
		// 4400 ms after start is 400 ms past the 4000 mark, within a quarter period of 500 ms, so
		// the service starts.
		app.sendOrderedBroadcast(new Intent(alarm).putExtra("start", System.currentTimeMillis() - 4400), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Launcher.runServices(app));
		// 4700 ms is 700 ms from 4000 and 1300 ms from 6000, both beyond 500 ms, so nothing
		// starts.
		app.sendOrderedBroadcast(new Intent(alarm).putExtra("start", System.currentTimeMillis() - 4700), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, Launcher.runServices(app));
	}
}
