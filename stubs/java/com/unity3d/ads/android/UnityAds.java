// Stand-in for the Unity Ads SDK: no network and no video. init keeps the listener; an ad can be shown once
// initialised and a zone is set; show reports to the listener that the video played through, not skipped.
package com.unity3d.ads.android;

import android.app.Activity;
import android.util.Log;

public class UnityAds {
    static IUnityAdsListener listener = null;
    static String zone = null;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.listener = listener;
        Log.d("cocos2d-x plugin", "UnityAds.init(): " + gameId);
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setTestMode(boolean test) {
    }

    public static void changeActivity(Activity activity) {
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean canShowAds() {
        return listener != null;
    }

    public static void setZone(String zone) {
        UnityAds.zone = zone;
    }

    public static boolean canShow() {
        return canShowAds() && zone != null;
    }

    public static boolean show() {
        if (!canShow()) {
            return false;
        }
        Log.d("cocos2d-x plugin", "UnityAds.show(): " + zone);
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted(zone, false);
        listener.onHide();
        return true;
    }
}
