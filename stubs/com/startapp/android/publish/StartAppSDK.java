/*
 * Stand-in for the StartApp ad SDK's StartAppSDK, an ad service that is not rebuilt here. It
 * opens no connection: init only writes one log line that names it.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
        Log.i(StartAppAd.TAG, "init");
    }
}
