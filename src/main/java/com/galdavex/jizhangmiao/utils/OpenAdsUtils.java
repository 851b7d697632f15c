/*
 * Holds one splash ad. openAds destroys any earlier ad and starts loading a new one, and play()
 * shows it; play() does nothing before openAds or after destroy().
 */
package com.galdavex.jizhangmiao.utils;

import android.app.Activity;

import com.windmill.sdk.splash.WMSplashAd;

import java.util.Map;

/**
 * 开屏广告: loads a splash ad and hands its events to the AdsListener; play() shows it once loaded.
 */
public class OpenAdsUtils {

    public interface AdsListener extends WMSplashAd.Listener {
    }

    private AdsListener adsListener;
    private WMSplashAd splashAd;

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public void openAds(Activity activity, String placementId, String userId, Map<String, Object> options) {
        destroy();
        // The listener is passed by reference when the ad is built, so setAdsListener must come
        // before openAds for this ad's events to reach it.
        splashAd = new WMSplashAd(activity, placementId, userId, options, adsListener);
        splashAd.loadAd();
    }

    public void play() {
        if (splashAd != null) {
            splashAd.show();
        }
    }

    public void destroy() {
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
    }
}
