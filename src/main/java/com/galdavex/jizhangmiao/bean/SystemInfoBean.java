/*
 * Answer of the system info request as Gson fills it: code and message come from BaseBean, and
 * data.ad holds the ad app id, the splash, reward video and interstitial placement ids, and the
 * flag that gates interstitials. The launch keeps it in MyApp.systemInfoBean, and the ad helpers
 * take their placement ids from there.
 */
package com.galdavex.jizhangmiao.bean;

/**
 * 系统初始化信息: the ad configuration of this app.
 */
public class SystemInfoBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private AdBean ad;

        public AdBean getAd() {
            return ad;
        }
    }

    public static class AdBean {
        private String appId;//广告appId
        private String splashAd;//开屏广告位
        private String rewardedVideoAd;//激励视频广告位
        private String interstitialAd;//插屏广告位
        private boolean adBool;//是否显示插屏广告

        public String getAppId() {
            return appId;
        }

        public String getSplashAd() {
            return splashAd;
        }

        public String getRewardedVideoAd() {
            return rewardedVideoAd;
        }

        public String getInterstitialAd() {
            return interstitialAd;
        }

        public boolean isAdBool() {
            return adBool;
        }
    }
}
