/*
 * Stand-in for the WindMill ad SDK: what its splash, reward-video and interstitial ads share.
 * An ad loads once the SDK has been started and its placement id is non-empty, else the load
 * fails. Showing it sends the events that a user who watches it to the end would see. Events
 * arrive on the main thread, after the call that caused them.
 */
package com.windmill.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.windmill.sdk.models.AdInfo;

import java.util.Map;

public abstract class WMAd {

    public static final int AD_TYPE_REWARD = 1;
    public static final int AD_TYPE_SPLASH = 2;
    public static final int AD_TYPE_INTERSTITIAL = 4;

    private final AdInfo adInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    protected WMAd(Activity activity, int adType, String placementId, String userId, String scene,
                   Map<String, Object> options) {
        adInfo = new AdInfo(adType, placementId, userId, scene, options);
    }

    public void loadAd() {
        String placementId = adInfo.getPlacementId();
        handler.post(() -> {
            if (!WindMillAd.sharedAds().isStarted()) {
                onLoadError(new WindMillError(WindMillError.ERROR_NOT_INIT, "sdk not started"), placementId);
            } else if (placementId == null || placementId.isEmpty()) {
                onLoadError(new WindMillError(WindMillError.ERROR_PLACEMENT_EMPTY, "placementId is empty"), placementId);
            } else {
                ready = true;
                onLoadSuccess(placementId);
            }
        });
    }

    public void show() {
        handler.post(() -> {
            if (!ready) {
                onPlayError(new WindMillError(WindMillError.ERROR_AD_NOT_READY, "ad not ready"), adInfo.getPlacementId());
                return;
            }
            ready = false;
            onShow(adInfo);
        });
    }

    public void destroy() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    protected abstract void onLoadSuccess(String placementId);

    protected abstract void onLoadError(WindMillError error, String placementId);

    protected abstract void onPlayError(WindMillError error, String placementId);

    /** Sends the play events in the order the user sees them. */
    protected abstract void onShow(AdInfo adInfo);
}
