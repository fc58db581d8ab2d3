// The host's part of the start, for one app: Android is Robolectric, and the native game is played by a file of
// signals, one a line: the id, then the <DynamicMap> text or nothing. Run it with
//   mvn -q test -Dtest=Launcher -Dapp=belrelio|firstfree -Dsignals=stubs/signals.txt [-Dwait=ms]
// (mvn test alone skips it: its name is not a test's).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.syreza.shared.Plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(AppRunner.class)
public class Launcher {
    /** Binds the store app's billing service, as the device's store app would. */
    public static void bindStore(Application app, StoreService store) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StoreService.class.getName()), store);
    }

    /** Sets the device's WIFI and MOBILE networks, each connected or not, named as a device names them. */
    public static void setNetworks(Application app, boolean wifi, boolean mobile) {
        ShadowConnectivityManager device = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        device.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", wifi));
        device.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile));
    }

    static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Fires an alarm as the device does: an ordered broadcast of a copy of its intent. */
    public static void fireAlarm(Application app, PendingIntent operation) {
        Intent intent = new Intent(shadowOf(operation).getSavedIntent());
        System.out.println("alarm fired: " + intent);
        app.sendOrderedBroadcast(intent, null);
    }

    /** Runs each service of the app that was started, as the device would; returns how many ran. */
    public static int runServices(Application app) throws Exception {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName name = intent.getComponent();
            if (name == null || !name.getPackageName().equals(app.getPackageName())) {
                continue; // a bound service of another app, such as the store's
            }
            IntentService service = (IntentService) Robolectric.buildService(
                    Class.forName(name.getClassName()).asSubclass(IntentService.class), intent).create().get();
            service.onStartCommand(intent, 0, 1);
            Field looper = IntentService.class.getDeclaredField("mServiceLooper");
            looper.setAccessible(true);
            shadowOf((Looper) looper.get(service)).idle();
            count++;
        }
        return count;
    }

    Application app;
    Activity main;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bindStore(app, new StoreService(app));
        setNetworks(app, true, false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        main = controller.get();
        run();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("signals", "stubs/signals.txt")))) {
            String[] signal = line.trim().split("\\s+", 2);
            if (!signal[0].isEmpty()) {
                System.out.println("native game sends: " + line.trim());
                Plugin.sendSignal(Integer.parseInt(signal[0]), signal.length > 1 ? signal[1] : null);
                run();
            }
        }

        // The app's alarms, fired as they come due, for a bounded time
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long end = System.currentTimeMillis() + Long.getLong("wait", 5000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        for (long at = alarm == null ? Long.MAX_VALUE : alarm.getTriggerAtMs(); at <= end; at += alarm.getIntervalMs()) {
            Thread.sleep(Math.max(0, at - System.currentTimeMillis()));
            fireAlarm(app, alarm.operation);
            run();
            if (alarm.getIntervalMs() == 0) {
                break;
            }
        }

        controller.pause().stop().destroy();
        run();
    }

    /** Lets the main thread run, runs the services started, and answers each screen started for a result
     * with RESULT_CANCELED, as a user who backs out. */
    void run() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        if (runServices(app) > 0) {
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (StatusBarNotification posted : manager.getActiveNotifications()) {
                System.out.println("notification " + posted.getId() + ": " + posted.getNotification().extras.getCharSequence("android.title")
                        + " / " + posted.getNotification().extras.getCharSequence("android.text"));
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started + " " + started.getExtras());
        }
        ShadowActivity screen = shadowOf(main);
        ShadowActivity.IntentForResult forResult;
        while ((forResult = screen.getNextStartedActivityForResult()) != null) {
            if (forResult.requestCode >= 0) {
                System.out.println("answered RESULT_CANCELED to request " + forResult.requestCode);
                screen.receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
