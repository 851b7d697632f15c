/*
 * Startup screen: it asks the server for the system configuration, starts the ad SDK with the app
 * id from that reply, shows a splash ad, then opens MainActivity and finishes. BaseActivity's
 * onCreate sets the order, with initAttr checking connectivity and initAction sending the request.
 * When the reply arrives, BaseActivity stores it in MyApp.systemInfoBean, and this class's
 * runnable then starts the SDK and the splash. A splash that closes and a splash that fails to
 * load both lead to OpenAdsColse, which reports the ad if there was one and moves on.
 */
package com.galdavex.jizhangmiao.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.galdavex.jizhangmiao.R;
import com.galdavex.jizhangmiao.bean.ResultBean;
import com.galdavex.jizhangmiao.bean.SystemInfoBean;
import com.galdavex.jizhangmiao.contants.Contast;
import com.galdavex.jizhangmiao.utils.ToastUtil;
import com.windmill.sdk.WMNetworkInitListener;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.models.AdInfo;

public class LoadingActivity extends BaseActivity {
    /**
     * Replies to impression reports need no action on this screen.
     */
    @Override
    public void adInfo(ResultBean bean) {


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_loading;
    }

    @Override
    public void initVar() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initAttr() {
        // This only warns; initAction still sends the request, which then fails through fail and
        // shows a toast.
        if (!isNetwork()) {
            ToastUtil.showMessage("网络未连接");
        }
    }

    @Override
    public void initAction() {
        // The reply goes to loadingInitialSystemInfo below, or to fail.
        toolsPresenter.loadingInitialSystemInfo(getPackageName());

    }

    @Override
    public void reloadData() {

    }

    @Override
    public void loadingInitialSystemInfo(SystemInfoBean bean) {
        // The base class's runnable that stores the bean is posted first, so showOpenAds below
        // finds MyApp.systemInfoBean already set.
        super.loadingInitialSystemInfo(bean);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogDismiss();
                // The SDK is started with the configured app id before the splash is requested.
                initAds(bean.getData().getAd().getAppId());
                showOpenAds();
            }
        });

    }

    @Override
    public void OpenAdsColse(AdInfo adInfo) {
        super.OpenAdsColse(adInfo);
        // adInfo is null when the splash failed to load, so only an ad that was closed is
        // reported.
        if (adInfo != null) {
            UploadAdinfo(adInfo);
        }
        // Both outcomes of the splash lead here, so the app reaches MainActivity whether or not an
        // ad played.
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    /**
     * Does the same conversion as BaseActivity's private UploadAdinfo, which this class cannot
     * call: null object fields become "", numbers and flags become strings, and channelId is
     * Contast.CHANNEL.
     */
    private void UploadAdinfo(AdInfo adInfo) {


        String placementId = adInfo.getPlacementId() == null ? "" : adInfo.getPlacementId();//广告位id
        String networkPlacementId = adInfo.getNetworkPlacementId() == null ? "" : adInfo.getNetworkPlacementId();//平台对应广告位id
        String networkId = adInfo.getNetworkId() + "";//平台id
        String networkName = adInfo.getNetworkName() == null ? "" : adInfo.getNetworkName();//平台名称
        String groupId = adInfo.getGroupId() == null ? "" : adInfo.getGroupId();//流量组id
        String abFlag = adInfo.getAbFlag() + "";//Ab测试标识
        String loadPriority = adInfo.getLoadPriority() + "";//加载优先级
        String playPriority = adInfo.getPlayPriority() + "";//播放优先级
        String ecpm = adInfo.geteCPM() == null ? "" : adInfo.geteCPM();//价格
        String currency = adInfo.getCurrency() == null ? "" : adInfo.getCurrency();//货币类型
        String isHeaderBidding = adInfo.isHeaderBidding() ? "1" : "0";//是否是头部竞价
        String loadId = adInfo.getLoadId() == null ? "" : adInfo.getLoadId();//本次请求的扩展数据
        String userId = adInfo.getUserId() == null ? "" : adInfo.getUserId();//本次请求的用户信息
        String adType = adInfo.getAdType() + "";//广告类型
        String networkAdType = adInfo.getNetwork_adType() + "";//平台广告类型
        String scene = adInfo.getScene() == null ? "" : adInfo.getScene();//场景
        String pecpm = adInfo.getPecpm() == null ? "" : adInfo.getPecpm();//程序化价格
        String options = adInfo.getOptions() == null ? "" : adInfo.getOptions().toString();//拓展字段
        String bidType = adInfo.getBidType() + "";//竞价类型
        String adSourceIndex = adInfo.getAdSourceIndex() + "";//广告平台排序
        String channelObject = adInfo.getChannelObject() == null ? "" : adInfo.getChannelObject().toString();//后台渠道对象
// 渠道id
        String channelId = Contast.CHANNEL;

        toolsPresenter.adInfo(placementId, networkPlacementId, networkId, networkName, groupId, abFlag, loadPriority, playPriority, ecpm, currency, isHeaderBidding, loadId, userId, adType, networkAdType, scene, pecpm, options, bidType, adSourceIndex, channelObject, channelId);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        openAdsUtils.destroy();
    }

    /**
     * True only if the active network uses Wi-Fi or cellular and also reports internet capability;
     * an offline or Ethernet-only device gets false.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {

            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    && hasInternetConnection(cm)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Looks up the active network again instead of reusing the caller's capabilities.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean hasInternetConnection(ConnectivityManager connectivityManager) {
        // 检查互联网连接
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(
                connectivityManager.getActiveNetwork());
        return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * The flags are set before startWithAppId; the init listener is registered after the start and
     * only logs each ad network's init result.
     */
    private void initAds(String appId) {
        WindMillAd windMillAd = WindMillAd.sharedAds();
        windMillAd.setAdult(true);
        windMillAd.setPersonalizedAdvertisingOn(true);
        windMillAd.setDebugEnable(false);
        windMillAd.startWithAppId(this, appId);
        windMillAd.setNetworkInitListener(new WMNetworkInitListener() {
            @Override
            public void onNetworkInitBefore(int placementId, Object instance) {
                Log.d("Sigmob", "----------onNetworkInitBefore----------" + placementId + " ---initInstance--- " + instance);
            }

            @Override
            public void onNetworkInitSuccess(int placementId) {
                Log.d("Sigmob", "----------onNetworkInitSuccess----------" + placementId);
            }

            @Override
            public void onNetworkInitFailed(int placementId, int errorCode, String msg) {
                Log.d("Sigmob", "----------onNetworkInitFailed----------" + placementId + ":" + errorCode + ":" + msg);
            }
        });
    }
}
