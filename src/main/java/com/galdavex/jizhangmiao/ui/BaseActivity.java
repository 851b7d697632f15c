/*
 * Base screen that connects every activity to the server presenter and the three ad helpers.
 * onCreate sets up the window, inflates setLayout(), registers the activity in MyApp.activityList
 * and creates a ToolsPresenter with itself as the view. It then runs initVar, initView, initAttr
 * and initAction in that order and shows the loading dialog. Presenter replies arrive on a network
 * thread and are moved to the UI thread. The system-info reply is stored in MyApp.systemInfoBean,
 * which the splash, rewarded and interstitial methods need before they do anything, and each shown
 * ad is reported through UploadAdinfo.
 */
package com.galdavex.jizhangmiao.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.galdavex.jizhangmiao.bean.SystemInfoBean;
import com.galdavex.jizhangmiao.contants.Contast;
import com.galdavex.jizhangmiao.presenter.ToolsPresenter;
import com.galdavex.jizhangmiao.utils.InsertAdsUtils;
import com.galdavex.jizhangmiao.utils.MotivateAdsUtils;
import com.galdavex.jizhangmiao.utils.OpenAdsUtils;
import com.galdavex.jizhangmiao.utils.ToastUtil;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardInfo;
import com.windmill.sdk.splash.IWMSplashEyeAd;

public abstract class BaseActivity extends AppCompatActivity implements ToolsPresenter.ToolsView {
    /**
     * The layout is set before any init hook runs, so initView and the later hooks can look up
     * views.
     */
    public abstract int setLayout();

    public abstract void initVar();

    public abstract void initView();

    public abstract void initAttr();

    public abstract void initAction();

    public abstract void reloadData();


    /**
     * Created and shown only after the four init hooks, so DialogShow and DialogDismiss called
     * from a hook find it null and do nothing.
     */
    public LoadingDialog loadingDialog;
    public ToolsPresenter toolsPresenter;
    public OpenAdsUtils openAdsUtils;
    public MotivateAdsUtils motivateAdsUtils;
    public InsertAdsUtils insertAdsUtils;
    /**
     * True from onResume until onPause; DialogShow and DialogDismiss act only while it is true, so
     * a dismiss that comes while the screen is paused is skipped.
     */
    public boolean isShow;//activity 是否显示


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Marks the window secure, which keeps its content out of screenshots and off non-secure
        // displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(setLayout());
        // onDestroy removes the activity from this list again.
        MyApp.activityList.add(this);
        toolsPresenter = new ToolsPresenter(this, this);
        openAdsUtils = new OpenAdsUtils();
        motivateAdsUtils = new MotivateAdsUtils();
        insertAdsUtils = new InsertAdsUtils();
        // The presenter and ad helpers exist by this point, so the hooks may start requests or
        // ads.
        initVar();
        initView();
        initAttr();
        initAction();
        loadingDialog = new LoadingDialog(this);
        // Shown directly rather than through DialogShow, because isShow stays false until
        // onResume.
        loadingDialog.show();
    }

    /**
     * Called when an interstitial closes; it is empty here so that subclasses can override it.
     */
    public void InsertAdsSuccess() {

    }

    /**
     * Called once per rewarded ad: on close with the ad's eCPM and whether the reward callback
     * fired, or on load error with a null price and false.
     */
    public void MotivateAdsSuccess(String price, String type, boolean reward) {

    }


    /**
     * 开屏广告
     */

    public void showOpenAds() {
        // Nothing happens until the system-info reply has been stored, because the placement id
        // comes from it.
        if (MyApp.systemInfoBean == null) return;

        openAdsUtils.setAdsListener(new OpenAdsUtils.AdsListener() {

            @Override
            public void onSplashAdSuccessPresent(AdInfo adInfo) {//开屏广告展示
                UploadAdinfo(adInfo);
            }

            @Override
            public void onSplashAdSuccessLoad(String s) {
                // The splash plays only after it has loaded; a load failure goes to OpenAdsColse
                // with null instead.
                openAdsUtils.play();
            }

            @Override
            public void onSplashAdFailToLoad(WindMillError windMillError, String s) {
                OpenAdsColse(null);
            }

            @Override
            public void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd iwmSplashEyeAd) {
                OpenAdsColse(adInfo);

            }

            @Override
            public void onSplashAdClicked(AdInfo adInfo) {
            }
        });
        // The splash placement id is read from the stored configuration.
        openAdsUtils.openAds(this, MyApp.systemInfoBean.getData().getAd().getSplashAd(), "0", null);


    }

    /**
     * Hook for the end of the splash; adInfo is null when the splash failed to load and is the
     * closed ad otherwise.
     */
    public void OpenAdsColse(AdInfo adInfo) {


    }

    /**
     * 激励广告
     */
    public void showMotivateAds(String type) {
        // The listener is an anonymous class and captured locals must be effectively final, so a
        // one-element array lets it change the flag; each call starts at false.
        final boolean[] reward = {false};
        if (MyApp.systemInfoBean == null) return;
        // The dialog stays up until the ad loads or fails to load.
        DialogShow();
        motivateAdsUtils.setMotivateAds(new MotivateAdsUtils.MotivateAds() {

            @Override
            public void onVideoAdLoadSuccess(String s) {
                DialogDismiss();
            }

            @Override
            public void onVideoAdLoadError(WindMillError windMillError, String s) {
                DialogDismiss();
                MotivateAdsSuccess(null, type, false);
            }

            @Override
            public void onVideoAdPlayStart(AdInfo adInfo) {
                UploadAdinfo(adInfo);
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo adInfo) {

            }

            @Override
            public void onVideoAdPlayError(WindMillError windMillError, String s) {
            }

            @Override
            public void onVideoRewarded(AdInfo adInfo, WMRewardInfo wmRewardInfo) {
                // Read when the ad closes; if the ad closes before this callback fires, reward is
                // reported as false.
                reward[0] = true;

            }

            @Override
            public void onVideoAdClosed(AdInfo adInfo) {

                MotivateAdsSuccess(adInfo.geteCPM(), type, reward[0]);
            }

            @Override
            public void onVideoAdClicked(AdInfo adInfo) {
            }
        });
        motivateAdsUtils.openAds(this, MyApp.systemInfoBean.getData().getAd().getRewardedVideoAd(), "0", type, null);

    }

    /**
     * 插屏广告
     */
    public void showInsertAds() {
        // Together with the next check, an interstitial is requested only when the configuration
        // is loaded and adBool is true; adBool false returns here, and a missing configuration
        // returns below.
        if (MyApp.systemInfoBean != null && !MyApp.systemInfoBean.getData().getAd().isAdBool())
            return;

        if (MyApp.systemInfoBean == null) return;

        insertAdsUtils.setInsertAds(new InsertAdsUtils.InsertAds() {
            @Override
            public void onInterstitialAdLoadSuccess(String s) {
                // Hides any loading dialog that is still up once the ad has loaded.
                DialogDismiss();

            }

            @Override
            public void onInterstitialAdLoadError(WindMillError windMillError, String s) {

            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo adInfo) {
                UploadAdinfo(adInfo);
            }

            @Override
            public void onInterstitialAdPlayEnd(AdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdPlayError(WindMillError windMillError, String s) {

            }

            @Override
            public void onInterstitialAdClosed(AdInfo adInfo) {
                // Subclasses learn of the close through this hook; load and play errors call
                // nothing.
                InsertAdsSuccess();
            }

            @Override
            public void onInterstitialAdClicked(AdInfo adInfo) {

            }
        });
        insertAdsUtils.openAds(this, MyApp.systemInfoBean.getData().getAd().getInterstitialAd(), "0", null);

    }

    @Override
    public void fail(int code, String msg) {
        // Presenters call this on the OkHttp thread, so the dialog and toast work is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogDismiss();
                // Every code dismisses the dialog. Codes 5003, 5004, 5005, 510 and 520 stop there
                // without a message, while 500 and all other codes, including the -1 network
                // failures, show msg as a toast.
                switch (code) {
                    case 5003:

                        break;
                    case 5004:

                        break;
                    case 5005:

                        break;
                    case 500:
                        //服务器错误
                        ToastUtil.showMessage(msg);

                        break;
                    case 510:

                        break;
                    case 520:

                        break;
                    default:
                        ToastUtil.showMessage(msg);
                        break;
                }

            }
        });
    }

    @Override
    public void loadingInitialSystemInfo(SystemInfoBean bean) {
        //系统初始化信息
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.e("systemInfoBean", bean.toString());
                // Stored on the UI thread, where the ad methods run. A subclass that calls super
                // and then posts its own runnable from the same thread has that runnable run after
                // this store.
                MyApp.systemInfoBean = bean;
            }
        });
    }

    /**
     * 广告上报
     *
     * @param adInfo
     */
    private void UploadAdinfo(AdInfo adInfo) {


        // Turns the SDK's AdInfo into the 22 form strings: null object fields become "", numbers
        // are appended to "" (a networkId of 9 becomes "9"), the header-bidding flag becomes "1"
        // or "0", and options and channelObject use toString.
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


        // Sends the report; the server's reply reaches this activity's adInfo or fail.
        toolsPresenter.adInfo(placementId, networkPlacementId, networkId, networkName, groupId, abFlag, loadPriority, playPriority, ecpm, currency, isHeaderBidding, loadId, userId, adType, networkAdType, scene, pecpm, options, bidType, adSourceIndex, channelObject, channelId);


    }

    @Override
    public Resources getResources() {
        // Each call applies a default Configuration, whose font scale is 1, to the activity's
        // resources before returning them, so the system font size setting does not change the
        // app's text.
        Resources resources = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return super.getResources();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the activity and releases each ad helper; the null checks skip any helper
        // that was never created.
        super.onDestroy();
        MyApp.activityList.remove(this);
        if (openAdsUtils != null)
            openAdsUtils.destroy();

        if (motivateAdsUtils != null)
            motivateAdsUtils.destroy();

        if (insertAdsUtils != null)
            insertAdsUtils.destroy();

    }

    public void DialogDismiss() {
        // Exceptions thrown by dismiss are printed rather than passed to the caller.
        try {
            if (loadingDialog != null && loadingDialog.isShowing() && isShow) {

                loadingDialog.dismiss();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void DialogShow() {
        if (loadingDialog != null && isShow) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;
    }
}
