package com.syreza.dependent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import host.AppRunner;
import host.NativeSide;

/** The app as its host starts it (host.AppRunner), and what the native side received. */
@RunWith(AppRunner.class)
public abstract class AppCase {
	protected AppBase app;
	protected ActivityController<? extends Activity> main = null;

	@Before
	public void startApp() {
		NativeSide.received.clear();
		app = (AppBase) RuntimeEnvironment.getApplication();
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

	/** Lets the main thread run until the native side has received signal id, for up to a second. */
	protected String waitFor(int id) throws Exception {
		for (int i = 0; i < 100 && last(id) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return last(id);
	}

	/** The data of the last signal id that the native side received, or null. */
	protected static String last(int id) {
		String rv = null;
		for (String signal : NativeSide.received) {
			if (signal.startsWith(id + " ")) rv = signal.substring(signal.indexOf(' ') + 1);
		}
		return rv;
	}

	/** Asserts that the last signal id holds exactly these int32 properties, as name and value pairs. */
	protected static void assertSignal(int id, Object... props) {
		String data = last(id);
		assertNotNull("no signal " + id, data);
		StringBuilder expected = new StringBuilder();
		for (int i = 0; i < props.length; i += 2) {
			String type = props[i + 1] instanceof String ? "string" : "int32";
			expected.append("<Dynamic key=\"" + props[i] + "\" type=\"" + type + "\">" + props[i + 1] + "</Dynamic>");
		}
		assertEquals(sorted(expected.toString()), sorted(data.replace("<DynamicMap>", "").replace("</DynamicMap>", "")));
	}

	static String sorted(String props) {
		String[] each = props.split("(?<=</Dynamic>)");
		java.util.Arrays.sort(each);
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
