/*
 * Stand-in for the WindMill ad SDK: a splash ad. Shown, it is presented, then closed.
 */
package com.windmill.sdk.splash;

import android.app.Activity;

import com.windmill.sdk.WMAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.Map;

public class WMSplashAd extends WMAd {

    public interface Listener {
        void onSplashAdSuccessPresent(AdInfo info);

        void onSplashAdSuccessLoad(String placementId);

        void onSplashAdFailToLoad(WindMillError error, String placementId);

        void onSplashAdClicked(AdInfo info);

        void onSplashClosed(AdInfo info, IWMSplashEyeAd eyeAd);
    }

    private final Listener listener;

    public WMSplashAd(Activity activity, String placementId, String userId, Map<String, Object> options, Listener listener) {
        super(activity, AD_TYPE_SPLASH, placementId, userId, null, options);
        this.listener = listener;
    }

    @Override
    protected void onLoadSuccess(String placementId) {
        listener.onSplashAdSuccessLoad(placementId);
    }

    @Override
    protected void onLoadError(WindMillError error, String placementId) {
        listener.onSplashAdFailToLoad(error, placementId);
    }

    @Override
    protected void onPlayError(WindMillError error, String placementId) {
        listener.onSplashAdFailToLoad(error, placementId);
    }

    @Override
    protected void onShow(AdInfo adInfo) {
        listener.onSplashAdSuccessPresent(adInfo);
        listener.onSplashClosed(adInfo, null);
    }
}
