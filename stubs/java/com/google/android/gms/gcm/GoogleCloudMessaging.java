// Stand-in for Google Cloud Messaging: registration makes an id from the package and the sender id, with no network.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
    final String packageName;

    GoogleCloudMessaging(String packageName) {
        this.packageName = packageName;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getPackageName());
    }

    public String register(String... senderIds) throws IOException {
        return packageName + ":" + String.join(",", senderIds);
    }
}
