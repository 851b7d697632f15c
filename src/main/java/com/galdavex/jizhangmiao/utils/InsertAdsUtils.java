/*
 * Wraps one interstitial load at a time. openAds drops any earlier ad, builds a new one whose
 * listener forwards each event to the InsertAds given to setInsertAds, and starts loading. The
 * load-success event calls show() itself, so a caller never shows the ad. destroy() releases the
 * held ad and does nothing when none is held.
 */
package com.galdavex.jizhangmiao.utils;

import android.app.Activity;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.models.AdInfo;

import java.util.Map;

/**
 * 插屏广告: loads an interstitial ad, shows it as soon as it has loaded, and hands every event to
 * the InsertAds listener.
 */
public class InsertAdsUtils {

    public interface InsertAds extends WMInterstitialAd.Listener {
    }

    private InsertAds insertAds;
    private WMInterstitialAd interstitialAd;

    public void setInsertAds(InsertAds insertAds) {
        this.insertAds = insertAds;
    }

    /**
     * Destroying first means the helper holds only the newest ad, so a second openAds replaces the
     * first.
     */
    public void openAds(Activity activity, String placementId, String userId, Map<String, Object> options) {
        destroy();
        interstitialAd = new WMInterstitialAd(activity, placementId, userId, options, new WMInterstitialAd.Listener() {
            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {
                // The insertAds field is read when each event arrives, not when the ad is built,
                // so setInsertAds must have run before the first event. show() comes after the
                // report, so the listener hears of the load before play starts.
                insertAds.onInterstitialAdLoadSuccess(placementId);
                interstitialAd.show();
            }

            @Override
            public void onInterstitialAdLoadError(WindMillError error, String placementId) {
                insertAds.onInterstitialAdLoadError(error, placementId);
            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo info) {
                insertAds.onInterstitialAdPlayStart(info);
            }

            @Override
            public void onInterstitialAdPlayEnd(AdInfo info) {
                insertAds.onInterstitialAdPlayEnd(info);
            }

            @Override
            public void onInterstitialAdPlayError(WindMillError error, String placementId) {
                insertAds.onInterstitialAdPlayError(error, placementId);
            }

            @Override
            public void onInterstitialAdClosed(AdInfo info) {
                insertAds.onInterstitialAdClosed(info);
            }

            @Override
            public void onInterstitialAdClicked(AdInfo info) {
                insertAds.onInterstitialAdClicked(info);
            }
        });
        interstitialAd.loadAd();
    }

    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
