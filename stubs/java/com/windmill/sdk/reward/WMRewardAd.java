/*
 * Stand-in for the WindMill ad SDK: a reward video. Shown, it starts, rewards, ends and closes.
 */
package com.windmill.sdk.reward;

import android.app.Activity;

import com.windmill.sdk.WMAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.Map;

public class WMRewardAd extends WMAd {

    public interface Listener {
        void onVideoAdLoadSuccess(String placementId);

        void onVideoAdLoadError(WindMillError error, String placementId);

        void onVideoAdPlayStart(AdInfo info);

        void onVideoAdPlayEnd(AdInfo info);

        void onVideoAdPlayError(WindMillError error, String placementId);

        void onVideoRewarded(AdInfo info, WMRewardInfo rewardInfo);

        void onVideoAdClosed(AdInfo info);

        void onVideoAdClicked(AdInfo info);
    }

    private final Listener listener;

    public WMRewardAd(Activity activity, String placementId, String userId, String scene, Map<String, Object> options, Listener listener) {
        super(activity, AD_TYPE_REWARD, placementId, userId, scene, options);
        this.listener = listener;
    }

    @Override
    protected void onLoadSuccess(String placementId) {
        listener.onVideoAdLoadSuccess(placementId);
    }

    @Override
    protected void onLoadError(WindMillError error, String placementId) {
        listener.onVideoAdLoadError(error, placementId);
    }

    @Override
    protected void onPlayError(WindMillError error, String placementId) {
        listener.onVideoAdPlayError(error, placementId);
    }

    @Override
    protected void onShow(AdInfo adInfo) {
        listener.onVideoAdPlayStart(adInfo);
        listener.onVideoRewarded(adInfo, new WMRewardInfo());
        listener.onVideoAdPlayEnd(adInfo);
        listener.onVideoAdClosed(adInfo);
    }
}
