/*
 * Covers Play services failures and push registration. A failure with no resolution shows an error
 * dialog owned by the activity. A failure with a resolution starts it for result, and an OK result
 * reconnects. The push id is fetched once, stored under gcm_address, and later answered from that
 * cache.
 */
package com.syreza.dependent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.syreza.shared.GooglePlayServiceHandle;
import com.syreza.shared.Plugin;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Play services errors and push registration, as the app's base handles them. */
public class AppBaseTest extends AppCase {

	@Test
	public void playServicesFailureWithoutResolutionShowsErrorDialog() throws Exception {
		BaseActivity activity = launch();
		GooglePlayServiceHandle.instance().onConnectionFailed(new ConnectionResult(2, null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertSame(activity, dialog.getOwnerActivity());
	}

	@Test
	public void playServicesResolutionIsStartedAndAnOkResultReconnects() throws Exception {
		BaseActivity activity = launch();
		// Signal 2060 toggles the Play sign-in off here, so the last 2060 answer reads action 3
		// until the OK result reconnects and action 2 follows.
		Plugin.sendSignal(2060, null);
		PendingIntent resolution = PendingIntent.getActivity(app, 0, new Intent("resolve"), 0);
		GooglePlayServiceHandle.instance().onConnectionFailed(new ConnectionResult(4, resolution));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// 1100 is the request code the base activity starts a resolution with; receiveResult below
		// routes the answer back through it.
		assertEquals(1100, started.requestCode);
		assertSignal(2060, "action", 3);
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertSignal(2060, "action", 2);
	}

	@Test
	public void pushRegistrationIdIsStoredAndHandedOnceOnTheUiThreadAfterTheActivityIsGone() throws Exception {
		launch();
		// The activity is torn down first, to show that the id still reaches the callback with no
		// activity alive.
		main.pause().stop().destroy();
		main = null;
		final List<Object> got = new ArrayList<Object>();
		// The expected id is the package name and the app's AppId string, joined by a colon.
		String id = app.getPackageName() + ":" + app.getString(ResourceHandle.AppId);
		app.requestGcm(got::add);
		// The id arrives later, so the main looper is idled until the callback has run; runUntil
		// gives up after about a second.
		runUntil(() -> got.contains(id));
		// The list must hold the id exactly once; a second delivery would make it longer.
		assertEquals(List.of(id), got);
		assertEquals(id, app.getSharedPreferences("gcm_address", Context.MODE_PRIVATE).getString("value", null));
	}

	@Test
	public void cachedPushRegistrationIdIsHandedBackAtOnce() {
		// commit writes synchronously, so the cached value is in place before requestGcm reads it.
		app.getSharedPreferences("gcm_address", Context.MODE_PRIVATE).edit().putString("value", "cached").commit();
		List<Object> got = new ArrayList<Object>();
		app.requestGcm(got::add);
		// The looper is not idled here, so the cached id must be handed back within the requestGcm
		// call itself.
		assertEquals(List.of("cached"), got);
	}
}
