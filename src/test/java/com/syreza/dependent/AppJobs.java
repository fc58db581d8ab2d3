package com.syreza.dependent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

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
}
