/*
 * Static resource IDs that the app, notification, analytics and GCM code read.
 */
package com.syreza.dependent;

public class ResourceHandle {

	public static int AppId = R.string.app_id;
	public static int AppIcon = R.drawable.icon;
	public static int AppName = R.string.app_name;
	public static int TrackingId = R.string.tracking_id;
	public static int IabPublicKey = R.string.iab_public_key;

}
