/*
 * Application subclass that keeps a static handle to itself and fills in AppBase hooks. It builds
 * a Google Analytics tracker that reports an app view when it is created, and registers a screen
 * on/off receiver whose events are passed on to Plugin.
 */
package com.syreza.glowmonsters.firstfree;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syreza.dependent.AppBase;
import com.syreza.dependent.ResourceHandle;
import com.syreza.dependent.ScreenReceiverBase;
import com.syreza.shared.Action;
import com.syreza.shared.Plugin;

public class App extends AppBase {

    /**
     * Set in onCreate, so instance() returns null until the application has been created.
     */
    static App inst = null;

    public static App instance() {
        return App.inst;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        App.inst = this;
    }

    @Override
    protected Tracker initTracker() {
        // The tracking id, app name and version all come from ResourceHandle or the version code,
        // and the version code is sent as its decimal string.
        Tracker rv = GoogleAnalytics.getInstance(this).newTracker(this.getStringById(ResourceHandle.TrackingId));
        rv.setAppName(this.getStringById(ResourceHandle.AppName));
        rv.setAppVersion(Integer.toString(this.getVersionCode()));
        rv.send(new HitBuilders.AppViewBuilder().build());

        return rv;
    }

    @Override
    protected void initGcm() {
    }

    @Override
    protected void initScreenReceiver() {
        ScreenReceiverBase screenReceiver = new ScreenReceiverBase();
        screenReceiver.setEventHandler(new Action() {
            @Override
            public void run(Object data) {
                // The event data is cast to Boolean, so the receiver's event must carry one; true
                // selects the turn-on notice.
                boolean turnedOn = (Boolean)data;
                if (turnedOn) {
                    Log.d("cocos2d-x plugin", "ScreenReceiver::onEvent(): turn on");
                    Plugin.notifyScreenTurnOn();
                } else {
                    Log.d("cocos2d-x plugin", "ScreenReceiver::onEvent(): turn off");
                    Plugin.notifyScreenTurnOff();
                }
            }
        });

        this.registerReceiver(screenReceiver, ScreenReceiverBase.createIntentFilter());
    }
}
