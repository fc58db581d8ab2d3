/*
 * Process-wide bridge to the Google Play in-app billing service, API version 3, that reports every
 * outcome to Plugin as a numeric code plus a product id. bind connects to the Play Store billing
 * service and unbind releases it; purchase, restore and notifyActivityResult rely on that
 * connection. A purchase first checks the items already owned, then launches the buy flow with
 * request code 1400. The activity must pass that result to notifyActivityResult; a non-cancelled
 * result is parsed on a worker thread and reported back on the UI thread.
 */
package com.syreza.shared;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.syreza.dependent.BaseActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class GooglePlayBillHandle implements ServiceConnection {
    static GooglePlayBillHandle inst = null;
    BaseActivity activity;
    IInAppBillingService service;
    /**
     * Set true by bind before onServiceConnected supplies service. A purchase or restore made
     * between the two meets a null service and ends in its catch branch, which reports 1000.
     */
    boolean init = false;
    
    private GooglePlayBillHandle() {
    }
    
    boolean isVolatileItem(String pid) {
        return false;
    }
    
    void consumePurchasedItem(String token) {
        try {
            service.consumePurchase(3, activity.getPackageName(), token);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    boolean verityPurchaseResult(String info, String sign) {
        return true;
    }

    /**
     * processPurchasePost runs on its own thread, so results are posted to the UI thread before
     * they reach Plugin.
     */
    void schedulePurchaseResult(final int result, final String pid) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Plugin.notifyPurchaseResult(result, pid);
            }
        });
    }

    void processPurchasePost(final Intent data) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The purchase JSON and signature come from the extras the billing flow returns.
                // The JSON must hold productId and purchaseToken, or the catch branch reports
                // 1002.
                String info = data.getStringExtra("INAPP_PURCHASE_DATA");
                String sign = data.getStringExtra("INAPP_DATA_SIGNATURE");
                if (!verityPurchaseResult(info, sign)) {
                    Log.d("cocos2d-x plugin", "GooglePlayBillHandle::notifyActivityResult(): iap verification failed.");
                    schedulePurchaseResult(1002, "");
                    return;
                }

                try {
                    JSONObject jo = new JSONObject(info);
                    String pid = jo.getString("productId");
                    String token = jo.getString("purchaseToken");
                    if (isVolatileItem(pid)) {
                        consumePurchasedItem(token);
                    }
                    
                    Log.d("cocos2d-x plugin", "GooglePlayBillHandle::notifyActivityResult(): iap succeed.");
                    // 1003 carries the product id; purchase sends the same code for an item that
                    // is already owned.
                    schedulePurchaseResult(1003, pid);
                } catch (Exception ex) {
                    Log.d("cocos2d-x plugin", "GooglePlayBillHandle::notifyActivityResult(): iap error occured.");
                    ex.printStackTrace();
                    schedulePurchaseResult(1002, "");
                }
            }
        });
        thread.start();
    }
    
    public static GooglePlayBillHandle instance() {
        if (GooglePlayBillHandle.inst == null) {
            GooglePlayBillHandle.inst = new GooglePlayBillHandle();
        }

        return GooglePlayBillHandle.inst;
    }

    public void bind(BaseActivity context) {
        this.activity = context;

        this.init = true;
        // Binds explicitly to the Play Store package; service is filled in asynchronously by
        // onServiceConnected.
        Intent srv = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        srv.setPackage("com.android.vending");
        this.activity.bindService(srv, this, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        this.init = false;
        this.activity.unbindService(this);
    }

    public void purchase(String pid) {
        // When not bound, reports 1000 at once without contacting the service.
        if (!this.init) {
            Plugin.notifyPurchaseResult(1000, pid);
            return;
        }

        Log.d("cocos2d-x plugin", "GooglePlayBillHandle::purchase(): " + pid);

        try {
            // An owned product is reported as 1003 without a new purchase. Any failure of this
            // check is ignored, and the buy flow is tried anyway.
            Bundle owned = this.service.getPurchases(3, activity.getPackageName(), "inapp", null);
            int ret = owned.getInt("RESPONSE_CODE");
            if (ret == 0) {
                ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                for (String s : items) {
                    if (pid.equals(s)) {
                        Plugin.notifyPurchaseResult(1003, pid);
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }

        try {
            // The product id doubles as the developer payload; request code 1400 is the one
            // notifyActivityResult matches.
            Bundle buyIntentBundle = this.service.getBuyIntent(3, activity.getPackageName(), pid, "inapp", pid);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1400, new Intent(), 0, 0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
            Plugin.notifyPurchaseResult(1000, pid);
        }
    }

    @SuppressWarnings("unchecked")
    public void restore() {
        if (!this.init) {
            Plugin.notifyRestoreResult(1000, null);
        } else {
            try {
                Bundle owned = this.service.getPurchases(3, activity.getPackageName(), "inapp", null);
                int ret = owned.getInt("RESPONSE_CODE");

                // Only response code 0 reports anything, sending the owned item id list with 1003;
                // a nonzero code sends no restore result at all.
                if (ret == 0) {
                    ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    owned.getStringArrayList("INAPP_CONTINUATION_TOKEN");

                    Plugin.notifyRestoreResult(1003, items);
                }
            } catch (Exception e) {
                Plugin.notifyRestoreResult(1000, null);
                e.printStackTrace();
            }
        }
    }

    public void notifyActivityResult(int req, int ret, Intent data) {
        Log.d("cocos2d-x plugin", "GooglePlayBillHandle::notifyActivityResult(): " + req);
        switch (req) {
        case 1400:
            // 0 is Activity.RESULT_CANCELED; any other result code, RESULT_OK included, goes to
            // the parsing thread.
            if (ret == 0) {
                Log.d("cocos2d-x plugin", "GooglePlayBillHandle::notifyActivityResult(): iap canceled");
                Plugin.notifyPurchaseResult(1002, "");
            } else {
                this.processPurchasePost(data);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the binder in the AIDL proxy; onServiceDisconnected clears it again.
        this.service = IInAppBillingService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.service = null;
    }
}
