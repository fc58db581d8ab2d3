/*
 * Activity base that ties the application, Google Play services, billing and analytics to its
 * lifecycle. onCreate registers itself with the app and binds the service and billing handles;
 * onDestroy clears and unbinds them. onStart and onStop report to analytics and Plugin, and resume
 * and pause switch keep-screen-on on and off. onActivityResult passes every result to both
 * handles. Both ad methods are empty here; subclasses override them.
 */
package com.syreza.dependent;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.syreza.shared.GooglePlayBillHandle;
import com.syreza.shared.GooglePlayServiceHandle;
import com.syreza.shared.Plugin;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class BaseActivity extends Cocos2dxActivity {

	/**
	 * AppBase passes this code to the Play services error dialog, so that result comes back
	 * through onActivityResult.
	 */
	public static final int REQUEST_RESOLVE_ERROR = 1100;
	public static final int REQUEST_LEADERBOARD_SHOW = 1200;
	public static final int REQUEST_ACHIEVEMENT_SHOW = 1300;
	public static final int REQUEST_IAP_PURCHASE = 1400;
	public static final int REQUEST_IAP_RESTORE = 1500;

	protected abstract AppBase getApp();

	String getStringById(int id) {
		return getResources().getString(id);
	}

	public void showAdvertisementVideo(int adt){
	}

	public void showAdvertisement(int adt){
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getApp().setActivity(this);

		GooglePlayServiceHandle.instance().activate(false);

		GooglePlayBillHandle.instance().bind(this);
		Log.d("cocos2d-x plugin", "MainActivity::onCreate()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so AppBase stops showing error dialogs against a destroyed activity.
		getApp().setActivity(null);
		GooglePlayServiceHandle.instance().unbind();
		GooglePlayBillHandle.instance().unbind();
		Log.d("cocos2d-x plugin", "MainActivity::onDestory()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		Plugin.notifyActivityStart();
		Log.d("cocos2d-x plugin", "MainActivity::onStart()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		Plugin.notifyActivityStop();
		Log.d("cocos2d-x plugin", "MainActivity::onStop()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keep-screen-on holds only while the activity is in the foreground; onPause clears it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.d("cocos2d-x plugin", "MainActivity::onResume()");
	}

	@Override
	protected void onPause() {

		super.onPause();

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.d("cocos2d-x plugin", "MainActivity::onPause()");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("cocos2d-x plugin", "BaseActivity::onActivityResult()");
		Log.d("cocos2d-x plugin", "  requestCode: " + requestCode);
		Log.d("cocos2d-x plugin", "  resultCode: " + resultCode);
		// Every result goes to both handles, whatever its request code.
		GooglePlayServiceHandle.instance().notifyActivityResult(requestCode, resultCode, data);
		GooglePlayBillHandle.instance().notifyActivityResult(requestCode, resultCode, data);
	}

}
