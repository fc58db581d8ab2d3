/*
 * Application base that wires shared services at startup and holds state for the activity and
 * plugin layers. onCreate binds Plugin, asks the subclass for the tracker, installs the Google
 * Play service error and connection handlers, and initialises that service. It then calls the
 * subclass screen-receiver and GCM hooks, in that order. The current BaseActivity is kept in a
 * field that the activity lifecycle sets and clears; the error handler shows a dialog only while
 * one is set. requestGcm returns a cached registration address, or registers on a background
 * thread and caches the result.
 */
package com.syreza.dependent;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syreza.shared.Action;
import com.syreza.shared.GooglePlayServiceHandle;
import com.syreza.shared.Plugin;

public abstract class AppBase extends Application{
	
	Tracker tracker = null;
	BaseActivity activity = null;

	protected abstract Tracker initTracker();

	protected abstract void initScreenReceiver();

	protected abstract void initGcm();

	public String getStringById(int id) {
		return getResources().getString(id);
	}

	/**
	 * Returns 0 when the package lookup throws; the exception is discarded.
	 */
	public int getVersionCode () {
		int result = 0;
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			result = pinfo.versionCode;
		} catch (Exception ex) {
		}
		return result;
	}
	
	public Tracker getTracker () {
		return tracker;
	}

	public BaseActivity getActivity() {
		return activity;
	}
	
	public void setActivity(BaseActivity newActivity) {
		activity = newActivity;
	}

	public boolean isNetworkAvailable() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			// Only networks named WIFI or MOBILE count; the result is true if any of them is
			// connected.
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	static final String FILENAME_GCM_ADDRESS = "gcm_address";
	static final String PROPNAME_VALUE = "value";

	/**
	 * The callback runs on the UI thread, whether or not an activity is set.
	 */
	void postGcm(final Action callback, final Object arg){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A null address from a failed registration is not cached, so the next requestGcm
				// tries again; the callback still receives null.
				if (arg != null) {
					String addr = (String) arg;
					SharedPreferences pref = AppBase.this.getSharedPreferences(FILENAME_GCM_ADDRESS, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(PROPNAME_VALUE, addr);
					editor.commit();
				}
				callback.run(arg);
			}
		});
	}

	public void requestGcm(final Action cb) {
		SharedPreferences pref = getSharedPreferences(FILENAME_GCM_ADDRESS, Context.MODE_PRIVATE);
		String addr = pref.getString(PROPNAME_VALUE, null);
		if (addr != null) {
			Log.d("cocos2d-x plugin", "gcm address loaded");
			// A cached address is delivered synchronously on the caller's thread, unlike the
			// registration path.
			cb.run(addr);
		}else{
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					Log.d("cocos2d-x plugin", "gcm address request");
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(AppBase.this);
					String addr = null;
					String app_id = getStringById(ResourceHandle.AppId);
					Log.d("cocos2d-x plugin", "app_id: " + app_id);
					try {
						addr = gcm.register(app_id);
					} catch (Exception ex) {
						ex.printStackTrace();
					}finally{
						// Runs in finally, so the callback fires even when register throws, with
						// addr still null.
						AppBase.this.postGcm(cb, addr);
					}
				}
			});
			th.start();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		Plugin.bind(this);

		tracker = this.initTracker();
		
		GooglePlayServiceHandle playService = GooglePlayServiceHandle.instance();
		playService.setErrorHandler(new Action(){
			@Override
			public void run(Object arg) {
				if(AppBase.this.activity != null) {
					// The error handler expects an Integer error code as its argument.
					int errorCode = ((Integer) arg).intValue();
					Dialog dlg = GooglePlayServicesUtil.getErrorDialog(
							errorCode, AppBase.this.activity,
							BaseActivity.REQUEST_RESOLVE_ERROR);
					dlg.setOwnerActivity(AppBase.this.activity);
					dlg.show();
					Log.d("cocos2d-x", "GooglePlay Failed With: " + errorCode);
				}
			}
		});

		playService.setConnHandler(new Action() {
			@Override
			public void run(Object arg) {
				Plugin.notifyGooglePlayActivated();
			}
		});
		
		playService.init(this);


		this.initScreenReceiver();

		this.initGcm();
	}

}
