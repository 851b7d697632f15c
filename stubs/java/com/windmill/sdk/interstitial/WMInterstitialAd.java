/*
 * Stand-in for the WindMill ad SDK: an interstitial ad. Shown, it starts, ends and closes.
 */
package com.windmill.sdk.interstitial;

import android.app.Activity;

import com.windmill.sdk.WMAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.Map;

public class WMInterstitialAd extends WMAd {

    public interface Listener {
        void onInterstitialAdLoadSuccess(String placementId);

        void onInterstitialAdLoadError(WindMillError error, String placementId);

        void onInterstitialAdPlayStart(AdInfo info);

        void onInterstitialAdPlayEnd(AdInfo info);

        void onInterstitialAdPlayError(WindMillError error, String placementId);

        void onInterstitialAdClosed(AdInfo info);

        void onInterstitialAdClicked(AdInfo info);
    }

    private final Listener listener;

    public WMInterstitialAd(Activity activity, String placementId, String userId, Map<String, Object> options, Listener listener) {
        super(activity, AD_TYPE_INTERSTITIAL, placementId, userId, null, options);
        this.listener = listener;
    }

    @Override
    protected void onLoadSuccess(String placementId) {
        listener.onInterstitialAdLoadSuccess(placementId);
    }

    @Override
    protected void onLoadError(WindMillError error, String placementId) {
        listener.onInterstitialAdLoadError(error, placementId);
    }

    @Override
    protected void onPlayError(WindMillError error, String placementId) {
        listener.onInterstitialAdPlayError(error, placementId);
    }

    @Override
    protected void onShow(AdInfo adInfo) {
        listener.onInterstitialAdPlayStart(adInfo);
        listener.onInterstitialAdPlayEnd(adInfo);
        listener.onInterstitialAdClosed(adInfo);
    }
}
