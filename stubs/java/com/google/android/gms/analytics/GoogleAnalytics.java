// Stand-in for Google Analytics (Play services): makes trackers and logs the activity reports; sends nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Hands out one shared instance as the library does, but its activity reports only log.
 */
public class GoogleAnalytics {
    static GoogleAnalytics inst = null;

    public static GoogleAnalytics getInstance(Context context) {
        if (inst == null) {
            inst = new GoogleAnalytics();
        }
        return inst;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        Log.d("cocos2d-x plugin", "GoogleAnalytics: activity start " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.d("cocos2d-x plugin", "GoogleAnalytics: activity stop " + activity.getClass().getName());
    }
}
