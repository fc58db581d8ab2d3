/*
 * Main game activity that wires Unity Ads into the BaseActivity flow. showAdvertisementVideo
 * records the requested ad id in lastPlayedAd and tries to show the matching zone. If the ad
 * cannot be shown, it reports not-available to Plugin at once. Otherwise the listener's
 * onVideoCompleted later reports watched or skipped for the recorded id.
 */
package com.syreza.glowmonsters.firstfree;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.syreza.dependent.AppBase;
import com.syreza.dependent.BaseActivity;
import com.syreza.dependent.UnityAdsConf;
import com.syreza.shared.Plugin;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class MainActivity extends BaseActivity {
    /**
     * Listener passed to UnityAds.init; every callback except onVideoCompleted only logs.
     */
    class UnityAdsHandler implements IUnityAdsListener {
        @Override
        public void onFetchCompleted() {
            Log.d("cocos2d-x plugin", "UnityAdsHandler::onFetchCompleted()");
        }

        @Override
        public void onFetchFailed() {
            Log.d("cocos2d-x plugin", "UnityAdsHandler::onFetchFailed()");
        }

        @Override
        public void onShow() {
            Log.d("cocos2d-x plugin", "UnityAdsHandler::onShow()");
        }

        @Override
        public void onHide() {
            Log.d("cocos2d-x plugin", "UnityAdsHandler::onHide()");
        }

        @Override
        public void onVideoStarted() {
            Log.d("cocos2d-x plugin", "UnityAdsHandler::onVideoStarted()");
        }

        @Override
        public void onVideoCompleted(String rewardItemKey, boolean skipped) {
            Log.d("cocos2d-x plugin", "UnityAdsHandler::onVideoCompleted(): " + rewardItemKey + ", " + skipped);
            Plugin.notifyPlayedAd(Plugin.PLUGIN_CATEGORY_AD_VIDEO, lastPlayedAd, skipped ? Plugin.PLUGIN_RETURN_AD_SKIPPED : Plugin.PLUGIN_RETURN_AD_WATCHED);
        }
    }

    /**
     * Id of the ad currently being shown, read by onVideoCompleted; playUnityAds sets it back to 0
     * when the zone cannot show.
     */
    int lastPlayedAd = 0;

    @Override
    protected AppBase getApp() {
        return App.instance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UnityAds.init(this, UnityAdsConf.PROJECT_ID, new UnityAdsHandler());
        if (UnityAdsConf.TEST) {
            UnityAds.setDebugMode(true);
            UnityAds.setTestMode(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Points Unity Ads at this activity on every resume, so ads are shown over the current
        // instance.
        UnityAds.changeActivity(this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Only PLUGIN_KEY_AD_REGULAR maps to a zone, the rewarded one; every other id gives null.
     */
    String getUnityAdsId(int id) {
        switch (id) {
        case Plugin.PLUGIN_KEY_AD_REGULAR:
            return UnityAdsConf.ZONE_REWARDED;
        default:
            break;
        }

        return null;
    }

    boolean playUnityAds(int id) {
        if (UnityAds.isSupported() && UnityAds.canShowAds()) {
            lastPlayedAd = id;
            // The zone is set before canShow() is asked, so that check applies to the chosen zone.
            UnityAds.setZone(this.getUnityAdsId(id));

            if (UnityAds.canShow()) {
                Log.d("cocos2d-x plugin", "trying to show ad: " + lastPlayedAd);
                UnityAds.show();
                
                return true;
            } else {
                lastPlayedAd = 0;
            }
        }

        return false;
    }

    @Override
    public void showAdvertisementVideo(int id) {
        Log.d("cocos2d-x plugin", "MainActivity::showAdvertisementVideo()");

        // Also set here, so the id stays recorded if playUnityAds fails its first check; it is
        // reset only when canShow fails.
        lastPlayedAd = id;
        if (!this.playUnityAds(id)) {
            Plugin.notifyPlayedAd(Plugin.PLUGIN_CATEGORY_AD_VIDEO, id, Plugin.PLUGIN_RETURN_AD_NOT_AVAILABLE);
        }
    }
}
