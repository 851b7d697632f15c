/*
 * Stand-in for the WindMill ad SDK, which no registry serves: only the members the app calls.
 * It serves no real ads and uses no network.
 */
package com.windmill.sdk;

import android.content.Context;

public class WindMillAd {

    private static final WindMillAd sharedAds = new WindMillAd();
    private String appId;

    public static WindMillAd sharedAds() {
        return sharedAds;
    }

    public void setAdult(boolean adult) {
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
    }

    public void setDebugEnable(boolean debug) {
    }

    public void startWithAppId(Context context, String appId) {
        this.appId = appId;
    }

    public void setNetworkInitListener(WMNetworkInitListener listener) {
    }

    /** Ads load only after the SDK was started with a non-empty app id. */
    boolean isStarted() {
        return appId != null && !appId.isEmpty();
    }
}
