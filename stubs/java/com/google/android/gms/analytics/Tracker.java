// Stand-in for the Google Analytics tracker: each hit is the builder's map with the tracker's own fields,
// logged and not sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    final Map<String, String> fields = new TreeMap<String, String>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void setAppName(String name) {
        fields.put("&an", name);
    }

    public void setAppVersion(String version) {
        fields.put("&av", version);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(fields);
        hit.putAll(params);
        Log.d("cocos2d-x plugin", "GoogleAnalytics: hit " + hit);
    }
}
