/*
 * Game activity that plays Unity Ads videos and reports the outcome to the game through Plugin.
 * onCreate initialises UnityAds with UnityAdsHandler, and each resume points UnityAds at this
 * activity. showAdvertisementVideo records the ad type in lastPlayedAd and tries to play it. If
 * nothing plays, it reports "not available" at once. Otherwise onVideoCompleted later reports
 * watched or skipped for the recorded type.
 */
package com.belrelio.glowmonsters;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.syreza.dependent.AppBase;
import com.syreza.dependent.BaseActivity;
import com.syreza.dependent.UnityAdsConf;
import com.syreza.shared.Plugin;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class MainActivity extends BaseActivity
{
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
		UnityAds.changeActivity(this);
		// Landscape is requested on every resume and follows the sensor in either landscape
		// direction.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	String getUnityAdsId(int adt){
		String result = null;
		// Only the regular ad type maps to a zone; any other type yields a null zone.
		switch (adt){
			case Plugin.PLUGIN_KEY_AD_REGULAR:
				result = UnityAdsConf.ZONE_REWARDED;
				break;
		}
		return result;
	}

	boolean playUnityAds(int adt){
		boolean result = false;
		// If either check fails, no zone is set and false is returned, while lastPlayedAd keeps
		// the value the caller set.
		if (UnityAds.isSupported() && UnityAds.canShowAds()) {
			lastPlayedAd = adt;
			String zone = getUnityAdsId(adt);
			UnityAds.setZone(zone);

			if (UnityAds.canShow()){
				Log.d("cocos2d-x plugin", "trying to show ad: " + lastPlayedAd);
				UnityAds.show();
				result = true;
			}else{
				// Cleared to 0 when the zone cannot show, so any later completion callback would
				// report type 0.
				lastPlayedAd = 0;
			}
		}
		return result;
	}

	int lastPlayedAd = 0;

	@Override
	public void showAdvertisementVideo(int adt){
		Log.d("cocos2d-x plugin", "MainActivity::showAdvertisementVideo()");

		lastPlayedAd = adt;

		// When nothing played, the game is notified at once that no ad is available.
		if (!playUnityAds(adt)) {
			Plugin.notifyPlayedAd(Plugin.PLUGIN_CATEGORY_AD_VIDEO, adt, Plugin.PLUGIN_RETURN_AD_NOT_AVAILABLE);
		}
	}

	class UnityAdsHandler implements IUnityAdsListener {

		@Override
		public void onHide() {
			Log.d("cocos2d-x plugin", "UnityAdsHandler::onHide()");
		}
		@Override
		public void onShow() {
			Log.d("cocos2d-x plugin", "UnityAdsHandler::onShow()");
		}
		@Override
		public void onVideoStarted() {
			Log.d("cocos2d-x plugin", "UnityAdsHandler::onVideoStarted()");
		}
		@Override
		public void onVideoCompleted(String itemKey, boolean skipped) {
			Log.d("cocos2d-x plugin", "UnityAdsHandler::onVideoCompleted(): " + itemKey + ", " + skipped);
			// Reports against lastPlayedAd, so a new request made before completion changes which
			// type is reported.
			Plugin.notifyPlayedAd(Plugin.PLUGIN_CATEGORY_AD_VIDEO, lastPlayedAd, skipped ? Plugin.PLUGIN_RETURN_AD_SKIPPED : Plugin.PLUGIN_RETURN_AD_WATCHED);
		}
		@Override
		public void onFetchCompleted() {
			Log.d("cocos2d-x plugin", "UnityAdsHandler::onFetchCompleted()");
		}
		@Override
		public void onFetchFailed() {
			Log.d("cocos2d-x plugin", "UnityAdsHandler::onFetchFailed()");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
