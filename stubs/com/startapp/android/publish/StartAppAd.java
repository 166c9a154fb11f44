/*
 * Stand-in for the StartApp ad SDK's StartAppAd, an ad service that is not rebuilt here. It shows
 * no ad and opens no connection: each call only writes one log line that names it.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {
    static final String TAG = "StartApp";

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        Log.i(TAG, "loadAd");
    }

    public void showAd() {
        Log.i(TAG, "showAd");
    }

    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i(TAG, "showSplash");
    }
}
