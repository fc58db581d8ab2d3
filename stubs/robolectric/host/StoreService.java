// Stand-in for the Play store app's billing service (package com.android.vending): the user owns nothing, and
// the buy screen it hands out is only an intent naming the sku. No network.
package host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class StoreService extends IInAppBillingService.Stub {
    final Context context;

    public StoreService(Context context) {
        this.context = context;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle rv = new Bundle();
        rv.putInt("RESPONSE_CODE", 0);
        rv.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        rv.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        rv.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return rv;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
        Bundle rv = new Bundle();
        rv.putInt("RESPONSE_CODE", 0);
        rv.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, 0));
        return rv;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 8; // BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
    }
}
