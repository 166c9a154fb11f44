/*
 * Stand-in for the StartApp ad SDK's SplashConfig, an ad service that is not rebuilt here: it keeps
 * none of the settings that the app passes to StartAppAd.showSplash.
 */
package com.startapp.android.publish.splash;

public class SplashConfig {
    public enum Theme {
        SKY
    }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setAppName(String appName) {
        return this;
    }
}
