package com.syreza.shared;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.syreza.dependent.AppBase;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Bridges signals between the native (cocos2d-x) side and Java platform features.
 * 
 * <p> Signals arrive from native code through <code>sendSignal(...)</code> as serialized property maps
 * and are dispatched to the matching Java feature. Results and state changes are sent back through
 * the native <code>notifySignal(...)</code>, using the same serialized format.
 */
public class Plugin 
{
	/*
	****************************************************************************************
	CONSTANT DEFINITIONS
	****************************************************************************************
	*/	
	
	// Signal ID
	// Test
	static final int PLUGIN_SIGNAL_TEST = 1000;
	
	// Vibration
	static final int PLUGIN_SIGNAL_VIBRATE = 2010;
	
	// In-App purchase
	static final int PLUGIN_SIGNAL_IAP_PURCHASE = 2020;
	/**
	 * Signal ids are compared against values coming from native code, so both sides must keep the
	 * same numbering.
	 */
	static final int PLUGIN_SIGNAL_IAP_RESTORE = 2021;
	
	// Leaderboard
	static final int PLUGIN_SIGNAL_LEADERBOARD = 2030;
	
	// Achievement
	static final int PLUGIN_SIGNAL_ACHIEVEMENT = 2040;
	
	// Tracking
	static final int PLUGIN_SIGNAL_TRACKING = 2050;
	
	// Google Play
	static final int PLUGIN_SIGNAL_GOOGLEPLAY = 2060;
	static final int PLUGIN_SIGNAL_GAMECENTER = 2061;
	
	// URL
	static final int PLUGIN_SIGNAL_WEBPAGE = 2070;
	static final int PLUGIN_SIGNAL_APPSTORE = 2080;
	
	// State updates
	static final int PLUGIN_SIGNAL_SCREEN = 2090;
	static final int PLUGIN_SIGNAL_ACTIVITY = 2100;
	static final int PLUGIN_SIGNAL_NETWORK = 2110;
	
	// Dialog
	static final int PLUGIN_SIGNAL_DLG_CLOSE = 2120;
	
	// Advertisement
	static final int PLUGIN_SIGNAL_AD = 2130;
	
	// Notification
	static final int PLUGIN_SIGNAL_NOTI_LOCAL = 2140;
	
	/*	Singleton	*/
	static Plugin inst = null;
	
	/*	AppBase instance	*/
	AppBase app = null;
	
	/*	Local push	*/
	ArrayList<Long> noti_time = new ArrayList<Long>();
	ArrayList<String> noti_msg = new ArrayList<String>();
	
	/*	Advertisement	*/
	long lastPlayedAd = 0;
	
	/*
	****************************************************************************************
	MISC (FOR PLUGIN PROTOCOL)
	****************************************************************************************
	*/
	
	/* 	Preset tokens	
		Provided as Integer.
		- PLUGIN_PROPNAME_ACTION : Value corresponding with this member will inform you what kind of action is desired.
		- When this member set to PLUGIN_ACTION_SHOW which is 0, it means client wants to show
		a platform-specific service UI as specified in PLUGIN_SIGNAL_XXXX.
		- When this member set to PLUGIN_ACTION_REGISTER which is 1, it means client wants to register
		a record as specified in PLUGIN_SIGNAL_XXXX.
		- When this member set to PLUGIN_ACTION_TURN_ON / PLUGIN_ACTION_TURN_OFF which are 2 / 3,
		it reports that a feature or state was turned on / off as specified in PLUGIN_SIGNAL_XXXX.
		- When this member set to PLUGIN_ACTION_TOGGLE which is 4, it means client wants to toggle
		a feature as specified in PLUGIN_SIGNAL_XXXX.
		- When this member set to PLUGIN_ACTION_CLEAR which is 5, it means client wants to
		clear content of target resource as specified in PLUGIN_SIGNAL_XXXX.
		- When this member set to PLUGIN_ACTION_COMMIT which is 6, it means client wants to
		commit all modification on target resource as specified in PLUGIN_SIGNAL_XXXX. */
		static final String PLUGIN_PROPNAME_ACTION = "action";		
		/**
		 * The action codes are shared with native code, and their order is part of the protocol.
		 */
		static final int PLUGIN_ACTION_SHOW = 0;
		static final int PLUGIN_ACTION_REGISTER = 1;
		static final int PLUGIN_ACTION_TURN_ON = 2;
		static final int PLUGIN_ACTION_TURN_OFF = 3;
		static final int PLUGIN_ACTION_TOGGLE = 4;
		static final int PLUGIN_ACTION_CLEAR = 5;
		static final int PLUGIN_ACTION_COMMIT = 6;
	/*	Return type indicator.
		Provided as Integer.
		Each signal (or function) may have multiple distinctive return types represented as abstract integer value. */
		static final String PLUGIN_PROPNAME_RETURN = "return";		
	/* 	Category indicator.
		Provided as Integer.
		Each signal (or function) may support multiple distinctive category, represented as abstract integer value. */
		static final String PLUGIN_PROPNAME_CATEGORY = "category";	
	/*	Key identification indicator.
		Provided as String or Integer, depending on the signal. */
		static final String PLUGIN_PROPNAME_KEY = "key";		
	/*	Label indicator.
		Provided as String. */
		static final String PLUGIN_PROPNAME_LABEL = "label";
	/*	URI indicator.
		Provided as String. */
		static final String PLUGIN_PROPNAME_URI = "uri";	
	/*	Package name indicator.
		Provided as String. */
		static final String PLUGIN_PROPNAME_PACKAGE = "package";
	/*	Other value indicator.
		Provided as Long or String, depending on the signal. */
		static final String PLUGIN_PROPNAME_VALUE = "value";	
	/*	Counter indicator.
		Provided as Integer.
		Counter should be expressed for list-typed plugin members. */
		static final String PLUGIN_PROPNAME_COUNT = "count";
	/*	Object list indicator.
		Provided as String.
		Each list element is stored under "item_" followed by its index,
		e.g. item_0, item_1, item_2 for a list of three elements. */
		static final String PLUGIN_PROPNAME_ITEM_N = "item_%0";
	/*	Time.
		Provided as Long. */
		static final String PLUGIN_PROPNAME_TIME = "time";

	/* 	In-app purchase return type.
		Provided as integer, this is only allowed to be assinged to _return member. */
		public static final int PLUGIN_RETURN_IAP_NOT_AVAILABLE = 1000;
		public static final int PLUGIN_RETURN_IAP_PROCESSING = 1001;
		public static final int PLUGIN_RETURN_IAP_FAILED = 1002;
		public static final int PLUGIN_RETURN_IAP_SUCCEED = 1003;
		public static final int PLUGIN_RETURN_IAP_CANCELLED = 1004;
		
	/* 	Advertisement return type.
		Provided as integer, this is only allowed to be assinged to _return member. */
		public static final int PLUGIN_RETURN_AD_NOT_AVAILABLE = 1000;
		public static final int PLUGIN_RETURN_AD_SKIPPED = 1001;
		public static final int PLUGIN_RETURN_AD_WATCHED = 1002;
		
	/* 	Advertisement type.
		Provided as integer, this is only allowed to be assinged to _key member. */
		public static final int PLUGIN_KEY_AD_REGULAR = 1000;
		
	/* 	Advertisement category type.
		Provided as integer, this is only allowed to be assinged to _category member. */
		public static final int PLUGIN_CATEGORY_AD_STANDARD = 1000;
		public static final int PLUGIN_CATEGORY_AD_VIDEO = 1001;
	
	/**	Serialize.
	 * 
	@param	src	Bundle data to serialize.
	*/
	static String serialize(Bundle src)
	{
		String rv = null;
		// An empty bundle serializes to null, and deserialize(null) returns an empty Bundle. Empty
		// maps therefore survive the round trip.
		if (src.size() != 0)
		{
			StringBuilder buf = new StringBuilder();
			buf.append("<DynamicMap>");
			Set<String> keys = src.keySet();
			for(String key : keys)
			{
				Object value = src.get(key);
				buf.append("<Dynamic key=\""); buf.append(key); buf.append("\" type=\"");
				if (value instanceof Boolean) buf.append("bool");
				else if (value instanceof Integer) buf.append("int32");
				else if (value instanceof Long) buf.append("int64");
				else if (value instanceof Float) buf.append("float");
				else if (value instanceof Double) buf.append("double");
				else if (value instanceof String) buf.append("string");
				else return rv;
				buf.append("\">"); buf.append(value.toString()); buf.append("</Dynamic>");
			}
			buf.append("</DynamicMap>");
			rv = buf.toString();
		}
		return rv;
	}
	
	/**	Deserialize.
	 * 
	@param	src	Serialized data to deserialize.
	*/
	static Bundle deserialize(String src)
	{
		Bundle rv = new Bundle();
		if (src != null)
		{
			try
			{
				// The declaration is prepended because the native side sends only the bare
				// DynamicMap element. It also fixes the byte encoding below to UTF-8.
				src = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + src;
				DocumentBuilderFactory docBuildFact = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuild = docBuildFact.newDocumentBuilder();
				Document doc = docBuild.parse(new ByteArrayInputStream(src.getBytes("UTF-8")));
				NodeList list = doc.getElementsByTagName("Dynamic");
				if (list.getLength() > 0)
				{
					for(int i = 0 ; i < list.getLength() ; i++)
					{
						Node node = list.item(i);
						NamedNodeMap attrs = node.getAttributes();
						String value = node.getTextContent();
						// If a key appears twice, the later element wins, since Bundle puts
						// overwrite. A missing key or type attribute throws and is caught below,
						// so the result is null.
						String key = attrs.getNamedItem("key").getTextContent();
						String type = attrs.getNamedItem("type").getTextContent();
						if (type.equals("bool")) rv.putBoolean(key, Boolean.parseBoolean(value));
						else if (type.equals("int32")) rv.putInt(key, Integer.parseInt(value));
						else if (type.equals("int64")) rv.putLong(key, Long.parseLong(value));
						else if (type.equals("float")) rv.putFloat(key, Float.parseFloat(value));
						else if (type.equals("double")) rv.putDouble(key, Double.parseDouble(value));
						else if (type.equals("string")) rv.putString(key, value);
						else return null;
					}
				}
			}
			catch (Exception ex)
			{
				// Any parse or number-format error yields null rather than a partial Bundle.
				ex.printStackTrace();
				rv = null;
			}
		}
		return rv;
	}
	
	/*
	****************************************************************************************
	LOCAL PUSH
	****************************************************************************************
	*/
	
	void scheduleLocalNoti(String name, long time)
	{
		noti_time.add(time); noti_msg.add(name);
		Log.d("cocos2d-x plugin", "Schedule local push - " + name);
	}
	
	/**
	 * The registered lists are not cleared here. A later REGISTER adds to the committed entries
	 * unless CLEAR is sent first.
	 */
	void scheduleLocalNotiFinish()
	{
		AlarmManager mgr = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);
		Intent content = new Intent().setClassName(app, app.getPackageName() + ".LocalPushReceiver");
		
		// Messages and timings
		for(int i = 0 ; i < noti_time.size() ; i++) content.putExtra("msg_" + i, noti_msg.get(i));
		for(int i = 0 ; i < noti_time.size() ; i++) content.putExtra("time_" + i, noti_time.get(i).longValue());
		
		// Alarm period is the GCD of all registered timings
		long[] times = new long[noti_time.size()];
		for(int i = 0 ; i < noti_time.size() ; i++) times[i] = noti_time.get(i).longValue();
		long gcd = MathEx.gcd(times);
		long cur = System.currentTimeMillis();
		content.putExtra("period", gcd);
		content.putExtra("start", cur);
		content.putExtra("count", (long)noti_time.size());
		
		// FLAG_UPDATE_CURRENT swaps the extras of an existing pending broadcast. A second commit
		// therefore replaces the message list and period of the alarm already scheduled.
		PendingIntent pending = PendingIntent.getBroadcast(app, 0, content, PendingIntent.FLAG_UPDATE_CURRENT);
		// The alarm first fires one period from now and then repeats every period. Registered
		// times therefore act as millisecond offsets. With 3600000 and 5400000 registered, the
		// period is 1800000, so the alarm fires every 30 minutes and the receiver works out which
		// message is due.
		mgr.setRepeating(AlarmManager.RTC_WAKEUP, cur + gcd, gcd, pending);
	}
	
	void unscheduleLocalNoti()
	{
		noti_time.clear(); noti_msg.clear();
		AlarmManager mgr = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);
		// This matches the alarm set at commit because it uses the same request code 0 and the
		// same receiver component. Intent matching ignores extras, so cancel finds it.
		PendingIntent pending = PendingIntent.getBroadcast(app, 0, new Intent().setClassName(app, app.getPackageName() + ".LocalPushReceiver"), PendingIntent.FLAG_UPDATE_CURRENT);
		mgr.cancel(pending);
		Log.d("cocos2d-x plugin", "Unchedule local push");
	}
	
	/*
	****************************************************************************************
	INSTANCING
	****************************************************************************************
	*/
	
	public static void bind(AppBase parent) 
	{
		// Each call replaces the singleton. This discards pending notifications and the last-ad
		// time.
		inst = new Plugin(); inst.app = parent;
	}
	
	/*
	****************************************************************************************
	METHODS (IN-APP JAVA)
	****************************************************************************************
	*/

	public static void notifyPurchaseResult(int ret, String key)
	{
		Bundle buf = new Bundle();
		buf.putString(Plugin.PLUGIN_PROPNAME_KEY, key);
		buf.putInt(Plugin.PLUGIN_PROPNAME_RETURN, ret);
		// serialize never returns null here, because the bundle always holds at least one entry.
		notifySignal(PLUGIN_SIGNAL_IAP_PURCHASE, 
					 serialize(buf));
	}
	
	public static void notifyRestoreResult(int ret, ArrayList<String> list)
	{
		Bundle buf = new Bundle();
		buf.putInt(Plugin.PLUGIN_PROPNAME_RETURN, ret);
		if (list != null)
		{
			buf.putInt(Plugin.PLUGIN_PROPNAME_COUNT, list.size());
			for(int i = 0 ; i < list.size() ; i++)
			{
				StringBuilder propname_n = new StringBuilder();
				// This copies only the first five characters of "item_%0", which is "item_". The
				// index is appended next, giving item_0, item_1 and so on. The native side reads
				// as many entries as the count property says.
				propname_n.append(Plugin.PLUGIN_PROPNAME_ITEM_N, 0, 5);
				propname_n.append(i);
				buf.putString(propname_n.toString(), list.get(i));
			}
		}
		else buf.putInt(Plugin.PLUGIN_PROPNAME_COUNT, 0);
		
		notifySignal(PLUGIN_SIGNAL_IAP_RESTORE, 
					 serialize(buf));
	}
	
	public static void notifyGooglePlayActivated()
	{
		Bundle buf = new Bundle();
		buf.putInt(Plugin.PLUGIN_PROPNAME_ACTION, Plugin.PLUGIN_ACTION_TURN_ON);
		notifySignal(PLUGIN_SIGNAL_GOOGLEPLAY, 
					 serialize(buf));
	}
	
	public static void notifyGooglePlayDeactivated()
	{
		Bundle buf = new Bundle();
		buf.putInt(Plugin.PLUGIN_PROPNAME_ACTION, Plugin.PLUGIN_ACTION_TURN_OFF);
		notifySignal(PLUGIN_SIGNAL_GOOGLEPLAY, 
					 serialize(buf));
	}
	
	public static void notifyScreenTurnOn()
	{
		Bundle buf = new Bundle();
		buf.putInt(Plugin.PLUGIN_PROPNAME_ACTION, Plugin.PLUGIN_ACTION_TURN_ON);
		notifySignal(PLUGIN_SIGNAL_SCREEN, 
					 serialize(buf));
	}
	
	public static void notifyScreenTurnOff()
	{
		Bundle buf = new Bundle();
		buf.putInt(Plugin.PLUGIN_PROPNAME_ACTION, Plugin.PLUGIN_ACTION_TURN_OFF);
		notifySignal(PLUGIN_SIGNAL_SCREEN, 
					 serialize(buf));
	}
	
	public static void notifyActivityStart()
	{
		Bundle buf = new Bundle();
		buf.putInt(Plugin.PLUGIN_PROPNAME_ACTION, Plugin.PLUGIN_ACTION_TURN_ON);
		notifySignal(PLUGIN_SIGNAL_ACTIVITY, 
					 serialize(buf));
		
		Log.d("cocos2d-x plugin", "Plugin::notifyActivityStart()");
	}
	
	public static void notifyActivityStop()
	{
		Bundle buf = new Bundle();
		buf.putInt(Plugin.PLUGIN_PROPNAME_ACTION, Plugin.PLUGIN_ACTION_TURN_OFF);
		notifySignal(PLUGIN_SIGNAL_ACTIVITY, 
					 serialize(buf));
		
		Log.d("cocos2d-x plugin", "Plugin::notifyActivityStop()");				
	}
	
	public static void notifyNetworkState(boolean val)
	{
		Bundle buf = new Bundle();
		if (val) buf.putInt(Plugin.PLUGIN_PROPNAME_ACTION, Plugin.PLUGIN_ACTION_TURN_ON);
		else buf.putInt(Plugin.PLUGIN_PROPNAME_ACTION, Plugin.PLUGIN_ACTION_TURN_OFF);
		notifySignal(PLUGIN_SIGNAL_NETWORK, 
					 serialize(buf));
	}
	
	public static void notifyPlayedAd(int category, int key, int result)
	{
		Bundle buf = new Bundle();
		buf.putInt(Plugin.PLUGIN_PROPNAME_CATEGORY, category);
		buf.putInt(Plugin.PLUGIN_PROPNAME_KEY, key);
		buf.putInt(Plugin.PLUGIN_PROPNAME_RETURN, result);
		notifySignal(PLUGIN_SIGNAL_AD, 
					 serialize(buf));
	}
	
	/*
	****************************************************************************************
	METHODS (IN-APP JAVA)
	****************************************************************************************
	*/
	
	/**	Vibrate device.
	 * 
	 */
	void vibrate()
	{
		Vibrator vibrator = (Vibrator)app.getSystemService(Context.VIBRATOR_SERVICE);
	    // The vibration duration is in milliseconds, so this lasts one second.
	    vibrator.vibrate(1000);
	}
	
	/**	Handling signal corresponding plugin functions. 
	 
	@param	flags	Signal identifier.
	@param	data	Properties.
	*/
	void handleSignal(int flags, Bundle data)
	{
    	String cat_, act_, key_, label_, uri_, package_;
    	int act_id_, cat_id_, key_id_;
    	long value_;
    	switch(flags)
    	{
    		/************************************************************************
	    		Feature	: Test
	    		Input	: NONE
	    		Output	: `return` integer is sent. (100)
			************************************************************************/
			case PLUGIN_SIGNAL_TEST:
				{					
					Bundle buf = new Bundle();
					// The fixed value 100 lets the native side confirm that the round trip works.
					buf.putInt(Plugin.PLUGIN_PROPNAME_RETURN, 100);
					notifySignal(PLUGIN_SIGNAL_TEST, 
								 serialize(buf));
				}
				break;
    		/**********************************************************************

				Feature : Vibration
				Desc	: Invoke <code>vibrate()</code> in this class.
				Input	: NONE
				Output	: NONE

			***********************************************************************/
			case PLUGIN_SIGNAL_VIBRATE:
    			vibrate();
    			break;
    			
    		/**********************************************************************

				Feature : IAP
				Desc	: Invoke <code>GooglePlayBillHandle::purchase()</code>.
				Input	: `key`, which is product SKU.
				Output	: NONE

			***********************************************************************/
			case PLUGIN_SIGNAL_IAP_PURCHASE:
				GooglePlayBillHandle.instance().purchase(
					data.getString("key"));
				break;
				
    		/**********************************************************************

				Feature : IAP restore
				Desc	: Invoke <code>GooglePlayBillHandle::restore()</code>.
				Input	: NONE
				Output	: NONE

			***********************************************************************/
			case PLUGIN_SIGNAL_IAP_RESTORE:
				GooglePlayBillHandle.instance().restore();
				break;
				
			/**********************************************************************

				Feature : Leaderboard
				Desc	: Show or update Leaderboard data identified by key.
				Input	: `action`, optional `key` (leaderboard id) and `value` (score).
				Output	: NONE

			***********************************************************************/
			case PLUGIN_SIGNAL_LEADERBOARD:
				// Bundle.getInt returns 0 for a missing key, and 0 is PLUGIN_ACTION_SHOW. A
				// request without an action therefore opens the leaderboard UI.
				act_id_ = data.getInt(Plugin.PLUGIN_PROPNAME_ACTION);
				if (act_id_ == PLUGIN_ACTION_SHOW)
				{
					key_ = null; 
					if (data.containsKey(Plugin.PLUGIN_PROPNAME_KEY))
						key_ = data.getString(Plugin.PLUGIN_PROPNAME_KEY);
					if (key_ == null) GooglePlayServiceHandle.instance().showLeaderboard();
					else GooglePlayServiceHandle.instance().showLeaderboard(key_);
				}
				else if (act_id_ == PLUGIN_ACTION_REGISTER)
				{
					key_ = data.getString(Plugin.PLUGIN_PROPNAME_KEY);
					// The score must be sent as int64. An int32 value reads back as 0 through
					// getLong.
					value_ = data.getLong(Plugin.PLUGIN_PROPNAME_VALUE);
					GooglePlayServiceHandle.instance().registerLeaderboard(key_, value_);
				}
				break;
			
			/**********************************************************************

				Feature : Achievement
				Desc	: Show or update Achievement data identified by key.
				Input	: `action`, and `key` (achievement id) as String type when registering.
				Output	: NONE

			***********************************************************************/
			case PLUGIN_SIGNAL_ACHIEVEMENT:
				act_id_ = data.getInt(Plugin.PLUGIN_PROPNAME_ACTION);
				if (act_id_ == PLUGIN_ACTION_SHOW)
				{
					GooglePlayServiceHandle.instance().showAchievement();
				}
				else if (act_id_ == PLUGIN_ACTION_REGISTER)
				{
					key_ = data.getString(Plugin.PLUGIN_PROPNAME_KEY);
					GooglePlayServiceHandle.instance().registerAchievement(key_);
				}
				break;
				
			case PLUGIN_SIGNAL_TRACKING:
			{
				// Tracking is the one signal whose category and action are Strings, not integer
				// codes. They must be sent with type string.
				cat_ = data.getString(Plugin.PLUGIN_PROPNAME_CATEGORY);
				act_ = data.getString(Plugin.PLUGIN_PROPNAME_ACTION);
				label_ = data.getString(Plugin.PLUGIN_PROPNAME_LABEL);
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
				builder.setCategory(cat_);
				builder.setAction(act_);
				if (label_ != null) builder.setLabel(label_);
				app.getTracker().send(builder.build());
			}				
				break;
				
			case PLUGIN_SIGNAL_GOOGLEPLAY:
				// This signal toggles the service rather than reading an action. Only the
				// deactivate path reports back from here.
				if (GooglePlayServiceHandle.instance().isActivated())
				{
					GooglePlayServiceHandle.instance().deactivate();
	    			notifyGooglePlayDeactivated();
				}
				else GooglePlayServiceHandle.instance().activate(true);
				break;
    			
			case PLUGIN_SIGNAL_WEBPAGE:
				uri_ = data.getString(Plugin.PLUGIN_PROPNAME_URI);
				Intent webIntent = new Intent(Intent.ACTION_VIEW, 
											  Uri.parse(uri_));
				webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				app.startActivity(webIntent);
				break;
				
			case PLUGIN_SIGNAL_NETWORK:
				// This is a query: the input properties are ignored and the answer is sent back as
				// TURN_ON or TURN_OFF.
				notifyNetworkState(app.isNetworkAvailable());
				break;
				
			case PLUGIN_SIGNAL_APPSTORE:				
				package_ = data.getString(Plugin.PLUGIN_PROPNAME_PACKAGE);
				try
				{
					// The market: scheme needs a store app. When none handles it, startActivity
					// throws and the catch opens the web page instead.
					Uri uri = Uri.parse("market://details?id=" + package_);
					Intent market = new Intent(Intent.ACTION_VIEW, uri);
					market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            app.startActivity(market);
				}
				catch (Exception ex)
				{
					// No market app available; fall back to the web store page
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + package_);
					Intent market = new Intent(Intent.ACTION_VIEW, uri);
					market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            app.startActivity(market);
				}					
				break;
				
			case PLUGIN_SIGNAL_AD:
				// Without an activity, ad requests are dropped silently.
				if (app.getActivity() != null)
				{
					cat_id_ = data.getInt(Plugin.PLUGIN_PROPNAME_CATEGORY);
					key_id_ = data.getInt(Plugin.PLUGIN_PROPNAME_KEY);
					// Unknown categories are ignored, and no result is reported for them.
					switch(cat_id_)
					{
						case Plugin.PLUGIN_CATEGORY_AD_STANDARD:
							app.getActivity().showAdvertisement(key_id_);
							break;
						case Plugin.PLUGIN_CATEGORY_AD_VIDEO:
							app.getActivity().showAdvertisementVideo(key_id_);
							// Only video ads start the window that blocks local push signals.
							lastPlayedAd = System.currentTimeMillis();
							break;
					}
				}
				break;
				
			case PLUGIN_SIGNAL_NOTI_LOCAL:
				// Ignored for 10 seconds after a video ad was started
				if (lastPlayedAd + 10000 < System.currentTimeMillis())
				{
					act_id_ = data.getInt(Plugin.PLUGIN_PROPNAME_ACTION);
					switch(act_id_)
					{
						case Plugin.PLUGIN_ACTION_REGISTER:
							scheduleLocalNoti(data.getString(Plugin.PLUGIN_PROPNAME_VALUE), 
											  data.getLong(Plugin.PLUGIN_PROPNAME_TIME));
							break;
						case Plugin.PLUGIN_ACTION_CLEAR:
							unscheduleLocalNoti();
							break;
						case Plugin.PLUGIN_ACTION_COMMIT:
							scheduleLocalNotiFinish();
							break;
					}
				}					
				break;
    			
		}
	}
	
	/*
	****************************************************************************************
	JNI
	****************************************************************************************
	*/
	
	/** Send signal to the native side.
     * 
@param signal_flags Signal identifier.
@param data Packaged data.
	 */
	public static native void notifySignal(int signal_flags, String data);
	
    /** Receive signal from the native side.
     * 
@param signal_flags Signal identifier.
@param data Packaged data.
     */
    public static void sendSignal(int signal_flags, String data)
    {
    	Log.d("cocos2d-x plugin", "sendSignal(): code - " + signal_flags);
    	// bind() must run before the first signal arrives. Undecodable data reaches handleSignal
    	// as null.
    	inst.handleSignal(signal_flags, deserialize(data));
    }
}
