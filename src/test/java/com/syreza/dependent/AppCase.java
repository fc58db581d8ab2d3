package com.syreza.dependent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import host.AppRunner;
import host.Launcher;
import host.NativeSide;
import host.StoreService;

/** The app as its host starts it (host.AppRunner), and what the native side received. */
@RunWith(AppRunner.class)
public abstract class AppCase {
	protected AppBase app;
	protected ActivityController<? extends Activity> main = null;

	@Before
	public void startApp() {
		NativeSide.received.clear();
		app = (AppBase) RuntimeEnvironment.getApplication();
		Launcher.bindStore(app, new StoreService(app));
	}

	@After
	public void endApp() {
		if (main != null) main.pause().stop().destroy();
	}

	/** Launches the app's launcher activity from its manifest (create, start, resume). */
	protected BaseActivity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		main = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		return (BaseActivity) main.get();
	}

	/** Lets the main thread run until done, for up to a second. */
	protected static void runUntil(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The data of the last signal id that the native side received, or null. */
	protected static String last(int id) {
		String rv = null;
		for (String signal : NativeSide.received) {
			if (signal.startsWith(id + " ")) rv = signal.substring(signal.indexOf(' ') + 1);
		}
		return rv;
	}

	/** The <DynamicMap> text of these properties, as name and value pairs: String, Integer (int32) or Long (int64). */
	protected static String map(Object... props) {
		StringBuilder rv = new StringBuilder("<DynamicMap>");
		for (int i = 0; i < props.length; i += 2) {
			Object value = props[i + 1];
			String type = value instanceof String ? "string" : value instanceof Long ? "int64" : "int32";
			rv.append("<Dynamic key=\"" + props[i] + "\" type=\"" + type + "\">" + value + "</Dynamic>");
		}
		return rv.append("</DynamicMap>").toString();
	}

	/** Asserts that the last signal id that the native side received holds exactly these properties, in any order. */
	protected static void assertSignal(int id, Object... props) {
		assertNotNull("no signal " + id, last(id));
		assertEquals(sorted(map(props)), sorted(last(id)));
	}

	static String sorted(String map) {
		String[] each = map.replace("<DynamicMap>", "").replace("</DynamicMap>", "").split("(?<=</Dynamic>)");
		Arrays.sort(each);
		return String.join("", each);
	}

	/** Whether the app logged a line holding text. */
	protected static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2d-x plugin")) {
			if (item.msg.contains(text)) return true;
		}
		return false;
	}
}
