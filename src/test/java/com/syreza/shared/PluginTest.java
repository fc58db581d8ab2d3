/*
 * Drives each shared signal the way the native side does, through Plugin.sendSignal with a
 * DynamicMap body. Each test then checks either the answer the native side got back, or the effect
 * seen through Robolectric shadows and the Play stubs. Several tests send the same signal before
 * and after launch, because store and Play calls answer differently without a running activity.
 * NativeSide.received is cleared in the middle of a test wherever a fresh answer must be told
 * apart from an earlier one.
 */
package com.syreza.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import com.google.android.gms.games.Games;
import com.syreza.dependent.AppCase;
import com.syreza.dependent.BaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import host.Launcher;
import host.NativeSide;
import host.StoreService;

/** The signals of the shared code, from the native side through Plugin, in the belrelio app. */
public class PluginTest extends AppCase {

	@Test
	public void roundTripAnswers100() {
		Plugin.sendSignal(1000, null);
		assertSignal(1000, "return", 100);
	}

	@Test
	public void vibrateVibratesOneSecond() {
		Plugin.sendSignal(2010, null);
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void purchaseCancelledOnTheBuyScreenAnswersFailed() throws Exception {
		BaseActivity activity = launch();
		Plugin.sendSignal(2020, map("key", "gems"));
		ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1400, buy.requestCode);
		assertEquals("gems", buy.intent.getStringExtra("sku"));
		shadowOf(activity).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
		// A cancelled buy does not echo the sku; the native side sees an empty key and return
		// 1002.
		assertSignal(2020, "key", "", "return", 1002);
	}

	@Test
	public void purchaseAnswersByStoreStateAndResult() throws Exception {
		Plugin.sendSignal(2020, map("key", "gems"));
		// Before launch the main screen has not yet bound the billing connection, so the purchase
		// answers at once with return 1000.
		assertSignal(2020, "key", "gems", "return", 1000);

		BaseActivity activity = launch();
		Plugin.sendSignal(2020, map("key", "gems"));
		Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Cleared so that runUntil waits for the answer to this result and not for an earlier one.
		NativeSide.received.clear();
		shadowOf(activity).receiveResult(buy, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\",\"purchaseToken\":\"token\"}"));
		// The answer comes later, so the looper runs until a 2020 answer appears.
		runUntil(() -> last(2020) != null);
		// The key echoed back is the productId from the purchase JSON, here with return 1003.
		assertSignal(2020, "key", "gems", "return", 1003);

		NativeSide.received.clear();
		// The same buy intent is answered again, with data that is not JSON; this answers like a
		// cancel, with an empty key and 1002.
		shadowOf(activity).receiveResult(buy, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
		runUntil(() -> last(2020) != null);
		assertSignal(2020, "key", "", "return", 1002);
	}

	@Test
	public void purchaseOfAnOwnedSkuSucceedsAtOnce() throws Exception {
		// This store reports the sku as already owned, building on the default StoreService's
		// purchase list.
		Launcher.bindStore(app, new StoreService(app) {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle rv = super.getPurchases(apiVersion, packageName, type, continuationToken);
				rv.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("gems");
				return rv;
			}
		});
		BaseActivity activity = launch();
		Plugin.sendSignal(2020, map("key", "gems"));
		assertSignal(2020, "key", "gems", "return", 1003);
		// No buy screen is started for an owned sku.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void restoreAnswersTheOwnedItems() throws Exception {
		Plugin.sendSignal(2021, null);
		// Before launch, restore answers 1000; after launch the default store owns nothing, so it
		// answers 1003 with count 0.
		assertSignal(2021, "return", 1000, "count", 0);
		launch();
		Plugin.sendSignal(2021, null);
		assertSignal(2021, "return", 1003, "count", 0);
	}

	@Test
	public void leaderboardTakesScoresAndShowsBoards() throws Exception {
		BaseActivity activity = launch();
		Plugin.sendSignal(2030, map("action", 1, "key", "board", "value", 4242L));
		// The Games stub keeps submitted scores in a static map, so the score can be read straight
		// back.
		assertEquals(Long.valueOf(4242), Games.Leaderboards.scores.get("board"));
		// Action 0 with a key opens that one board through request 1200; without a key it opens
		// the view of all boards.
		Plugin.sendSignal(2030, map("action", 0, "key", "board"));
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1200, shown.requestCode);
		assertEquals("board", shown.intent.getStringExtra("leaderboardId"));
		Plugin.sendSignal(2030, map("action", 0));
		shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1200, shown.requestCode);
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shown.intent.getAction());
	}

	@Test
	public void achievementIsUnlockedAndShown() throws Exception {
		BaseActivity activity = launch();
		Plugin.sendSignal(2040, map("action", 1, "key", "first_win"));
		assertTrue(Games.Achievements.unlocked.contains("first_win"));
		Plugin.sendSignal(2040, map("action", 0));
		assertEquals(1300, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void signedOutLeaderboardAndAchievementSendNothing() throws Exception {
		BaseActivity activity = launch();
		// Play is toggled off first. The signed_out key is used by no other test, since the stub's
		// collections are static and outlive each test.
		Plugin.sendSignal(2060, null);
		Plugin.sendSignal(2030, map("action", 1, "key", "signed_out", "value", 1L));
		Plugin.sendSignal(2030, map("action", 0));
		Plugin.sendSignal(2040, map("action", 1, "key", "signed_out"));
		Plugin.sendSignal(2040, map("action", 0));
		assertNull(Games.Leaderboards.scores.get("signed_out"));
		assertFalse(Games.Achievements.unlocked.contains("signed_out"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void trackingEventSendsAHitWithItsFields() {
		Plugin.sendSignal(2050, map("category", "game", "action", "start", "label", "stage 1"));
		// The stub merges the tracker's own fields with the event fields and prints them in key
		// order.
		assertTrue(logged("hit {&an=App, &av=1, &ea=start, &ec=game, &el=stage 1, &t=event, &tid=UA-00000000-0}"));
	}

	@Test
	public void googlePlayToggleSignsOutAndIn() throws Exception {
		launch();
		// The launch connects, so the first toggle signs out with action 3 and the second signs
		// back in with action 2.
		Plugin.sendSignal(2060, null);
		assertSignal(2060, "action", 3);
		Plugin.sendSignal(2060, null);
		assertSignal(2060, "action", 2);
	}

	@Test
	public void webPageOpensInANewTask() {
		Plugin.sendSignal(2070, map("uri", "https://example.com/"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("https://example.com/"), started.getData());
		// An activity started from the application context needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void storePageOpensTheMarketElseTheWebStore() {
		Plugin.sendSignal(2080, map("package", "com.example.game"));
		assertEquals(Uri.parse("market://details?id=com.example.game"), shadowOf(app).getNextStartedActivity().getData());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.game"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With checks on, starting an intent that no activity resolves throws, so the market URI
		// fails and the registered browser takes the web store page.
		shadowOf(app).checkActivities(true);
		Plugin.sendSignal(2080, map("package", "com.example.game"));
		assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void networkQueryAnswersFromWifiAndMobile() {
		// Either network being up answers action 2, and both down answers 3.
		Launcher.setNetworks(app, true, false);
		Plugin.sendSignal(2110, null);
		assertSignal(2110, "action", 2);
		Launcher.setNetworks(app, false, true);
		// Cleared so that the second check can pass only on a fresh 2110 answer.
		NativeSide.received.clear();
		Plugin.sendSignal(2110, null);
		assertSignal(2110, "action", 2);
		Launcher.setNetworks(app, false, false);
		Plugin.sendSignal(2110, null);
		assertSignal(2110, "action", 3);
	}

	@Test
	public void localNotificationsAreIgnoredForTenSecondsAfterAVideoAd() throws Exception {
		launch();
		// The video ad request just before means the following commit schedules no alarm.
		Plugin.sendSignal(2130, map("category", 1001, "key", 1000));
		Plugin.sendSignal(2140, map("action", 1, "value", "Come back", "time", 2000L));
		Plugin.sendSignal(2140, map("action", 6));
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void protocolRoundTripsEachTypeAndRejectsTheRest() {
		Bundle all = new Bundle();
		all.putBoolean("b", true);
		all.putInt("i", -7);
		// 1L << 40 does not fit in an int, so it must come back as a Long, which is checked below
		// along with the float.
		all.putLong("l", 1L << 40);
		all.putFloat("f", 1.5f);
		all.putDouble("d", 2.25);
		all.putString("s", "text");
		Bundle back = Plugin.deserialize(Plugin.serialize(all));
		assertEquals(all.toString(), back.toString());
		assertEquals(Long.valueOf(1L << 40), back.get("l"));
		assertEquals(Float.valueOf(1.5f), back.get("f"));

		Bundle other = new Bundle();
		other.putChar("c", 'x');
		// A char has no DynamicMap type, so the whole bundle gives null, and the key is not just
		// dropped.
		assertNull(Plugin.serialize(other));
		// Without the closing DynamicMap tag the text is rejected, as is an unknown type.
		assertNull(Plugin.deserialize("<DynamicMap><Dynamic key=\"a\" type=\"int32\">1</Dynamic>"));
		assertNull(Plugin.deserialize("<DynamicMap><Dynamic key=\"a\" type=\"char\">x</Dynamic></DynamicMap>"));
		// A null text deserializes to an empty Bundle rather than to null.
		assertEquals(0, Plugin.deserialize(null).size());
	}
}
