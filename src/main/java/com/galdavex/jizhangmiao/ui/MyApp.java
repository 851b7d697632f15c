/*
 * Sets up process-wide services when the app starts (analytics, OAID lookup, an Instrumentation
 * hook and a foreground/background watcher) and holds static state other screens read: the
 * activity list, the ad config, the OAID and the splash-ad helper. When the whole process goes to
 * the background, two timers start. After 30 seconds, a splash ad is loaded on the last listed
 * activity and played once loaded. After 30 minutes, every listed activity is finished and
 * LoadingActivity is started again. Coming back to the foreground before either runs cancels both.
 * Splash-ad play starts are reported through AppPresenter in the same 21-field form MainActivity
 * uses.
 */
package com.galdavex.jizhangmiao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.galdavex.jizhangmiao.R;
import com.galdavex.jizhangmiao.bean.ResultBean;
import com.galdavex.jizhangmiao.bean.SystemInfoBean;
import com.galdavex.jizhangmiao.contants.Contast;
import com.galdavex.jizhangmiao.presenter.AppPresenter;
import com.galdavex.jizhangmiao.utils.OpenAdsUtils;
import com.galdavex.jizhangmiao.view.InstrumentationProxy;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.splash.IWMSplashEyeAd;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MyApp extends Application implements AppPresenter.AppView{

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MyApp Instance ;//APP
    private AppPresenter presenter;
    private boolean isDebug = false;
    /**
     * Created empty in onCreate. This class only reads it, in order, to finish activities and to
     * pick the last one.
     */
    public static ArrayList<Activity> activityList;//管理所有activity
    /**
     * Stays null until the ad config is stored. Every ad path checks it before reading placement
     * ids.
     */
    public static SystemInfoBean systemInfoBean;//广告配置信息
    public static OpenAdsUtils openAdsUtils ;//开屏广告
    /**
     * Both timers are replaced on each move to the background and cancelled on return.
     */
    private CountDownTimer restartTimer;
    private CountDownTimer splashAdTimer;
    public static String recordsId;
    public static String OAID;//OAID


    @Override
    public void onCreate() {
        super.onCreate();
        presenter = new AppPresenter(this,this);
        activityList = new ArrayList<>();

        // Must be set before getOAID, which passes Instance to UMConfigure.
        Instance = this;
        //初始化glide
        initGlide();
        //友盟初始化
        UMConfigure();
        //开启OAID；
        getOAID();
        //Hook技术
        hookStartActivity();
        //监听软件在前台还是后台
        FrontAndBackend();
    }

    public static synchronized MyApp getInstance() {
        return Instance;
    }

    public boolean isDebug() {
        return isDebug;
    }

    private void initGlide() {

    }

    /**
     * 友盟初始化
     */
    private void UMConfigure(){

        // preInit runs on the main thread; the rest of the setup runs on a worker thread so it
        // does not delay startup.
        UMConfigure.preInit(MyApp.this,MyApp.this.getResources().getString(R.string.um_appkey), Contast.CHANNEL);
        // 子线程中完成 SDK 剩余的初始化
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Records policy consent as granted before init is called.
                UMConfigure.submitPolicyGrantResult(MyApp.this, true);
                UMConfigure.init(MyApp.this, MyApp.this.getResources().getString(R.string.um_appkey), Contast.CHANNEL, UMConfigure.DEVICE_TYPE_PHONE,null);

            }
        }).start();

    }

    /**
     * hook技术，用InstrumentationProxy替换ActivityThread的mInstrumentation
     */
    public static void hookStartActivity() {
        // Reads the static ActivityThread instance through reflection, wraps its Instrumentation
        // in InstrumentationProxy and writes the wrapper back, so later activity launches go
        // through the proxy. Any reflection failure is only printed, and the original
        // Instrumentation stays in place.
        try {
            //找到currentActivityThread类
            @SuppressLint("PrivateApi")
            Class<?> currentActivityThreadClass = Class.forName("android.app.ActivityThread");
            Field sCurrentActivityThreadField = currentActivityThreadClass.getDeclaredField("sCurrentActivityThread");
            sCurrentActivityThreadField.setAccessible(true);
            Object sCurrentActivityThread = sCurrentActivityThreadField.get(null);
            //找到mInstrumentation变量
            Field mInstrumentationField = currentActivityThreadClass.getDeclaredField("mInstrumentation");
            mInstrumentationField.setAccessible(true);
            Instrumentation mInstrumentation = (Instrumentation) mInstrumentationField.get(sCurrentActivityThread);
            //初始化mInstrumentation
            InstrumentationProxy wrapInstrumentation = new InstrumentationProxy(mInstrumentation);
            //修改mInstrumentation变量
            mInstrumentationField.set(sCurrentActivityThread, wrapInstrumentation);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void adInfo(ResultBean data) {
    }

    @Override
    public void fail(int code, String msg) {

    }

    public static void getOAID(){

        // The lookup is asynchronous, so OAID stays null until this callback runs.
        UMConfigure.getOaid(Instance, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                OAID = oaid;
                System.out.println("OAID:"+OAID);
            }
        });

    }

    /**
     * 监听App在前台还是后台
     */
    private void FrontAndBackend(){

        // ProcessLifecycleOwner reports the whole app, not a single activity, so moving between
        // screens does not fire these events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                // Returning before a timer expires cancels it, so neither the splash ad nor the
                // restart runs.
                if(event == Lifecycle.Event.ON_START){
                    Log.e("TAG123123","回到前台");
                    //后台重启计时
                    if(restartTimer!=null){
                        restartTimer.cancel();
                    }
                    //开屏广告计时
                    if(splashAdTimer!=null){
                        splashAdTimer.cancel();
                    }

                }else if (event == Lifecycle.Event.ON_STOP){
                    Log.e("TAG123123","转到后台");
                    //后台重启计时
                    startRestartTimer();
                    //开屏广告计时
                    startSplashAdTimer();
                }
            }
        });
    }

    private void startRestartTimer(){
        // 30 × 60 × 1000 = 1,800,000 ms, or 30 minutes. The one-second tick does nothing.
        restartTimer = new CountDownTimer(30*60*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                //保存统计数据
                MobclickAgent.onKillProcess(Instance);
                //退出所有Activity
                for (Activity activity:activityList) {
                    activity.finish();
                }

                //重启app
                Intent intent1 = new Intent(Instance, LoadingActivity.class);
                // NEW_TASK is required because the start comes from the Application context, not
                // an activity.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);

            }
        }.start();
    }

    private void startSplashAdTimer(){
        // 30 × 1000 = 30,000 ms. The ad is requested only if the app has stayed in the background
        // that long.
        splashAdTimer = new CountDownTimer(30*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if(systemInfoBean!=null){

                    // Each expiry builds a new helper and replaces the static one.
                    openAdsUtils = new OpenAdsUtils();
                    openAdsUtils.setAdsListener(new OpenAdsUtils.AdsListener() {
                        @Override
                        public void onSplashAdSuccessPresent(AdInfo info) {

                            UploadAdinfo(info);
                        }

                        @Override
                        public void onSplashAdSuccessLoad(String placementId) {

                            // Plays as soon as the ad has loaded, without waiting for anything
                            // else.
                            openAdsUtils.play();
                        }

                        @Override
                        public void onSplashAdFailToLoad(WindMillError windMillError, String placementId) {

                        }

                        @Override
                        public void onSplashClosed(AdInfo info, IWMSplashEyeAd eyeAd) {

                        }

                        @Override
                        public void onSplashAdClicked(AdInfo info) {

                        }
                    });

                    //获取最后加入的Activity
                    Activity activity = null;
                    // Ends with the last element; for example, with 3 activities it takes index 2.
                    // An empty list leaves activity null, and no ad is opened.
                    for (int i = 0;i<MyApp.activityList.size();i++){
                        if(i == MyApp.activityList.size()-1){
                            activity = MyApp.activityList.get(i);
                        }
                    }

                    if (activity!=null&&systemInfoBean!=null){
                        openAdsUtils.openAds(activity,systemInfoBean.getData().getAd().getSplashAd(),"0",null);
                    }
                }

            }
        }.start();
    }

    /**
     * 上报广告数据
     * @param info
     */
    private void UploadAdinfo(AdInfo info){

        //placementId 广告id
        String placementId = "";
        // Same flattening as in MainActivity: null strings become "", numbers become text and
        // headerBidding becomes "1" or "0". The values then go to AppPresenter with
        // Contast.CHANNEL.
        if (info.getPlacementId()==null){
            placementId = "";
        }else{
            placementId = info.getPlacementId();
        }

        //networkPlacementId
        String networkPlacementId = "";
        if(info.getNetworkPlacementId() == null){
            networkPlacementId = "";
        }else{
            networkPlacementId = info.getNetworkPlacementId();
        }

        //networkId
        String networkId = info.getNetworkId()+"";

        //networkName
        String networkName = "";
        if(info.getNetworkName() == null){
            networkName = "";
        }else{
            networkName = info.getNetworkName() ;
        }

        //groupId
        String groupId = "";
        if (info.getGroupId() == null){
            groupId = "";
        }else{
            groupId = info.getGroupId() ;
        }

        //abFlag
        String abFlag = info.getAbFlag() +"";

        //loadPriority
        String loadPriority = info.getLoadPriority()+"";

        //playPriority
        String playPriority = info.getPlayPriority()+"";

        String eCPM = "";
        if (info.geteCPM() == null){
            eCPM = "";
        }else {
            eCPM =  info.geteCPM();
        }

        //currency
        String currency = "";
        if (info.getCurrency() == null){
            currency = "";
        }else{
            currency = info.getCurrency();
        }

        //headerBidding
        String headerBidding = "";
        if(info.isHeaderBidding()){
            headerBidding = "1";
        }else{
            headerBidding = "0";
        }

        //loadId
        String loadId = "";
        if (info.getLoadId() == null){
            loadId = "";
        }else{
            loadId = info.getLoadId();
        }

        //userId
        String userId = "";
        if (info.getUserId() == null){
            userId = "";
        }else{
            userId = info.getUserId();
        }

        //adType
        String adType = info.getAdType()+"";

        //network_adType
        String network_adType = info.getNetwork_adType()+"";

        //scene
        String scene = "";
        if (info.getScene() == null){
            scene = "";
        }else{
            scene = info.getScene();
        }

        //pecpm
        String pecpm = "";
        if (info.getPecpm() == null){
            pecpm = "";
        }else{
            pecpm = info.getPecpm();
        }

        //options
        String options = "";
        if(info.getOptions() == null){
            options = "";
        }else{
            options = info.getOptions().toString();
        }

        //bidType
        String bidType = info.getBidType()+"";

        //adSourceIndex
        String adSourceIndex = info.getAdSourceIndex()+"";

        //channelObject
        String channelObject = "";
        if (info.getChannelObject()!=null){
            channelObject = info.getChannelObject().toString();
        }


        presenter.adInfo(placementId,networkPlacementId,networkId,networkName,groupId,abFlag,loadPriority,
                playPriority,eCPM,currency,headerBidding,loadId,userId,adType,network_adType,scene,pecpm,options,
                bidType,adSourceIndex,channelObject, Contast.CHANNEL);

    }

}
