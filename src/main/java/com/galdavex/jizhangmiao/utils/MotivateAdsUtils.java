/*
 * Wraps one reward video at a time. openAds drops any earlier ad and builds a new one for the
 * placement, user and scene, with a listener that forwards each event, the reward included, to the
 * MotivateAds given to setMotivateAds, then starts loading. The load-success event calls show()
 * itself, so callers only open the ad and wait for events. destroy() releases the held ad and does
 * nothing when none is held.
 */
package com.galdavex.jizhangmiao.utils;

import android.app.Activity;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardInfo;

import java.util.Map;

/**
 * 激励视频: loads a reward video, shows it as soon as it has loaded, and hands every event to the
 * MotivateAds listener.
 */
public class MotivateAdsUtils {

    public interface MotivateAds extends WMRewardAd.Listener {
    }

    private MotivateAds motivateAds;
    private WMRewardAd rewardAd;

    public void setMotivateAds(MotivateAds motivateAds) {
        this.motivateAds = motivateAds;
    }

    public void openAds(Activity activity, String placementId, String userId, String scene, Map<String, Object> options) {
        // Only the newest ad is held, so a second openAds replaces the first.
        destroy();
        rewardAd = new WMRewardAd(activity, placementId, userId, scene, options, new WMRewardAd.Listener() {
            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                // The motivateAds field is read as each event arrives, so setMotivateAds must run
                // before the first event. show() follows the report, so the listener hears of the
                // load before play starts.
                motivateAds.onVideoAdLoadSuccess(placementId);
                rewardAd.show();
            }

            @Override
            public void onVideoAdLoadError(WindMillError error, String placementId) {
                motivateAds.onVideoAdLoadError(error, placementId);
            }

            @Override
            public void onVideoAdPlayStart(AdInfo info) {
                motivateAds.onVideoAdPlayStart(info);
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo info) {
                motivateAds.onVideoAdPlayEnd(info);
            }

            @Override
            public void onVideoAdPlayError(WindMillError error, String placementId) {
                motivateAds.onVideoAdPlayError(error, placementId);
            }

            @Override
            public void onVideoRewarded(AdInfo info, WMRewardInfo rewardInfo) {
                motivateAds.onVideoRewarded(info, rewardInfo);
            }

            @Override
            public void onVideoAdClosed(AdInfo info) {
                motivateAds.onVideoAdClosed(info);
            }

            @Override
            public void onVideoAdClicked(AdInfo info) {
                motivateAds.onVideoAdClicked(info);
            }
        });
        rewardAd.loadAd();
    }

    public void destroy() {
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
        }
    }
}
