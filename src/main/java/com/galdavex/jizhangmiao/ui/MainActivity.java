/*
 * Runs a single screen that hosts a WebView showing an H5 page, with a JavaScript bridge named
 * "android" the page uses to request interstitial and rewarded video ads, open external links and
 * start an Alipay payment. initAction relies on initVar and initView having run first, because it
 * uses the ad helpers, the start URL and the WebView they set. Rewarded-ad outcomes go back to the
 * page by evaluating its global functions onRewardSuccess and onRewardAdLoadError, and every ad
 * play start is flattened to strings and sent through toolsPresenter. The shared isPlay flag is
 * set when the page asks for a rewarded ad and cleared on reward, and it decides whether closing
 * the video counts as a failure. The back key steps back through web history first and otherwise
 * needs a second press within two seconds to exit.
 */
package com.galdavex.jizhangmiao.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galdavex.jizhangmiao.R;
import com.galdavex.jizhangmiao.bean.ResultBean;
import com.galdavex.jizhangmiao.contants.Contast;
import com.galdavex.jizhangmiao.utils.InsertAdsUtils;
import com.galdavex.jizhangmiao.utils.MotivateAdsUtils;
import com.galdavex.jizhangmiao.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardInfo;

import org.json.JSONObject;

import java.util.Map;

public class MainActivity extends BaseActivity {
    private WebView webView;
    private String url;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means no such press
     * yet.
     */
    private long firstTime = 0;//双击返回退出应用
    private InsertAdsUtils insertAdsUtils;
    private MotivateAdsUtils motivateAdsUtils;
    /**
     * True from a showRewardAd call until onVideoRewarded. It is written on the bridge thread and
     * read in the ad callbacks.
     */
    private boolean isPlay;
    /**
     * Overlay shown from initView until the first page load finishes and its HTML has been read.
     */
    private LinearLayout  loading;


    @Override
    public void initVar() {
        insertAdsUtils = new InsertAdsUtils();
        motivateAdsUtils = new MotivateAdsUtils();
        //获取url地址
        url = "https://h5.webapp.example/#/pages/index/index?channel=1105" ;
    }

    @Override
    public void initView() {
        // The layout is R.layout.activity_game_detais, returned by setLayout, so these ids must
        // exist in it.
        webView = findViewById(R.id.webView);

        loading = findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);

    }

    @Override
    public void initAttr() {

    }

    @Override
    public void reloadData() {

    }

    @Override
    public void initAction() {
        // Needs webView and loading from initView, and the url field from initVar.
        setWebViewH5(url);
        //插屏
        insertAdsUtils.setInsertAds(new InsertAdsUtils.InsertAds() {
            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {

                // Both load success and load error dismiss the dialog that showInterstitialAd
                // opened, so the spinner never stays up whatever the outcome.
                DialogDismiss();

            }

            @Override
            public void onInterstitialAdLoadError(WindMillError error, String placementId) {

                DialogDismiss();
            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo info) {
                // Only the interstitial's play start is reported; the end, error, click and close
                // callbacks do nothing.
                UploadAdinfo(info);
            }

            @Override
            public void onInterstitialAdPlayEnd(AdInfo info) {

            }

            @Override
            public void onInterstitialAdPlayError(WindMillError error, String placementId) {

            }

            @Override
            public void onInterstitialAdClicked(AdInfo info) {

            }

            @Override
            public void onInterstitialAdClosed(AdInfo info) {

            }
        });
        //激励视频
        motivateAdsUtils.setMotivateAds(new MotivateAdsUtils.MotivateAds() {
            @Override
            public void onVideoAdPlayStart(AdInfo info) {
                UploadAdinfo(info);
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo info) {

            }

            @Override
            public void onVideoAdPlayError(WindMillError error, String placementId) {

                // The numeric error code is turned into a string for the page; for example, code
                // 600 is passed as "600".
                onRewardAdLoadError(error.getErrorCode()+"",error.getMessage());

            }

            @Override
            public void onVideoAdClicked(AdInfo info) {

            }

            @Override
            public void onVideoAdClosed(AdInfo info) {

                // If onVideoRewarded has already run, isPlay is false and the close is silent.
                // Otherwise the user left before the reward, and the page receives code "0".
                if(isPlay){
                    onRewardAdLoadError("0","点击退出");
                }

            }

            @Override
            public void onVideoRewarded(AdInfo info, WMRewardInfo rewardInfo) {

                // The page is told first, and then the flag is cleared so that the close which
                // follows does not also report a failure.
                onRewardSuccess();
                isPlay = false;
            }

            @Override
            public void onVideoAdLoadSuccess(String placementId) {

                DialogDismiss();


            }

            @Override
            public void onVideoAdLoadError(WindMillError error, String placementId) {

                // Dismiss first so the spinner goes away even while the page handles the error.
                DialogDismiss();
                onRewardAdLoadError(error.getErrorCode()+"",error.getMessage());
            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.activity_game_detais;
    }

    private void setWebViewH5(String url) {
        // A hardware layer renders the page off-screen on the GPU.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        //WebView载入的页面包含JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        //默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //WebView是否支持大视图(viewport),与setLoadWithOverviewMode配合
        webSettings.setUseWideViewPort(true);
        //支持多窗口
        webSettings.setSupportMultipleWindows(true);
        //允许访问文件数据
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // Compatibility mode lets a secure page load some insecure sub-resources, such as images,
        // while still blocking the riskier ones.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Pages loaded from file URLs may not read other origins or other files.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        //开启DOM存储
        webSettings.setDomStorageEnabled(true);
        //默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //支持使用js打开新窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置接口处理js与java之间的交互 接口为android
        webView.addJavascriptInterface(jsInterface, "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The load starts before the second client below is set. Redirects or links handled after
        // that point use the host rule in that client.
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            //只有H5站点留在带js接口的WebView中，其他链接在外部打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Uses the host of the start URL passed to this method. A link to any other host
                // goes to the system through ACTION_VIEW, and returning true stops the WebView
                // loading it. A same-host link returns the default (false) and loads in place. A
                // request URL with no host compares unequal and is also sent out.
                if (!Uri.parse(url).getHost().equals(request.getUrl().getHost())) {
                    try {
                        // Throws, for example ActivityNotFoundException, when no app can handle
                        // the URI; the catch turns that into a toast.
                        startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "url地址异常", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            //链接错误时3秒后重新加载
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This deprecated overload is called for main-frame errors. Each one schedules a
                // reload of the same URL 3000 ms later, so a page that keeps failing is retried
                // every 3 seconds.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.loadUrl(failingUrl);
                    }
                }, 3000);
            }

            //页面加载完成
            @Override
            public void onPageFinished(WebView view, String url) {

                // The result arrives as a JSON-encoded string on the UI thread, which is why the
                // overlay can be hidden directly in the callback.
                view.evaluateJavascript(
                        "(function() { return document.documentElement.outerHTML; })()",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String html) {
                                //页面加载成功后处理操作
                                Log.e("HTML111",html);

                                loading.setVisibility(View.GONE);
                            }
                        }
                );
            }
        });
    }


    /**
     * js接口
     */
    private Object jsInterface = new Object() {
        //插屏广告
        @JavascriptInterface
        public void showInterstitialAd() {

            // Bridge methods run on a WebView background thread, not the main thread, so dialog
            // work is posted with runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogShow();
                }
            });

            // systemInfoBean stays null until the ad config has been stored on MyApp. Without it,
            // the spinner just opened is closed again.
            if(MyApp.systemInfoBean!=null){
                insertAdsUtils.openAds(MainActivity.this,MyApp.systemInfoBean.getData().getAd().getInterstitialAd(),"0",null);
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogDismiss();
                    }
                });
            }
        }

        //激励视频广告
        @JavascriptInterface
        public void showRewardAd(String string) {
            // Set before the ad opens so that a close without a reward is reported to the page.
            isPlay = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogShow();
                }
            });
            if(MyApp.systemInfoBean!=null){
                motivateAdsUtils.openAds(MainActivity.this, MyApp.systemInfoBean.getData().getAd().getRewardedVideoAd(),"0","游戏",null);
            }else{
                // Without ad config, the page gets error code "-1" instead of a video.
                onRewardAdNotReady();
            }
        }

        // This overload and the ones on either side let the page call showRewardAd with none, one
        // or two arguments. They all run the same steps and ignore the arguments.
        @JavascriptInterface
        public void showRewardAd() {
            isPlay = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogShow();
                }
            });
            if(MyApp.systemInfoBean!=null){
                motivateAdsUtils.openAds(MainActivity.this, MyApp.systemInfoBean.getData().getAd().getRewardedVideoAd(),"0","游戏",null);
            }else{
                onRewardAdNotReady();
            }
        }

        @JavascriptInterface
        public void showRewardAd(String string,String string1) {
            isPlay = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogShow();
                }
            });
            if(MyApp.systemInfoBean!=null){
                motivateAdsUtils.openAds(MainActivity.this, MyApp.systemInfoBean.getData().getAd().getRewardedVideoAd(),"0","游戏",null);
            }else{
                onRewardAdNotReady();
            }
        }

        // Passes any URL the page gives to the system's ACTION_VIEW handler. A URI with no
        // matching app throws and shows the toast.
        @JavascriptInterface
        public void browse(String url) {

            try {
                Intent action = new Intent(Intent.ACTION_VIEW);
                action.setData(Uri.parse(url));
                startActivity(action);
            }catch (Exception e){
                Toast.makeText(MainActivity.this, "url地址异常", Toast.LENGTH_SHORT).show();
            }

        }

        //信息流广告
        @JavascriptInterface
        public void showNativeAd() {

            Toast.makeText(MainActivity.this, "showNativeAd", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void detoryNativeAd() {

            Toast.makeText(MainActivity.this, "detoryNativeAd", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void aliPay(String payOrder) {

            // payV2 blocks until the payment flow ends, so it runs on a new thread. Its result map
            // is handed to the main-thread handler as message what = 1.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(MainActivity.this);
                    final Map<String,String> map = alipay.payV2(payOrder,true);

                    Message message = new Message();
                    message.what = 1;
                    message.obj = map;
                    handler.sendMessage(message);



                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();

        }
    };

    /**
     * Created while the activity is constructed on the main thread, so messages are handled on the
     * main looper.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == 1){

                final Map<String,String> aliPayResult = (Map<String, String>) msg.obj;


            }

        }
    };


    /**
     * 广告成功回调
     */
    private void onRewardSuccess(){
        // Calls the page's global onRewardSuccess; the returned value is not used.
        webView.evaluateJavascript("javascript:onRewardSuccess()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

            }
        });
    }

    /**
     * 广告配置未加载：关闭加载框并回调页面
     */
    private void onRewardAdNotReady(){
        // Called from the bridge thread. Both the dialog and evaluateJavascript need the UI
        // thread, so the work is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogDismiss();
                onRewardAdLoadError("-1","广告配置未加载");
            }
        });
    }

    /**
     * 广告加载失败回调
     * @param code
     * @param err
     */
    private void onRewardAdLoadError(String code,String err){
        // JSONObject.quote adds quotes and escapes, so any message text gives a valid script. For
        // example, code "-1" with message 广告配置未加载 produces onRewardAdLoadError("-1","广告配置未加载");.
        webView.evaluateJavascript("javascript:onRewardAdLoadError("+JSONObject.quote(code)+","+JSONObject.quote(err)+");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null checks let this run even if onDestroy comes before initVar or initView set the
        // fields.
        if (insertAdsUtils!=null){
            insertAdsUtils.destroy();
        }
        if (motivateAdsUtils!=null){
            motivateAdsUtils.destroy();
        }
        if(webView!=null){
            webView.destroy();
        }

    }

    /**
     * 上报广告数据
     * @param info
     */
    private void UploadAdinfo(AdInfo info){

        //placementId 广告id
        String placementId = "";
        // Flattens the AdInfo into 21 strings plus Contast.CHANNEL for toolsPresenter.adInfo. Null
        // string fields become "", and numbers become their text; for example, a networkId of 9
        // becomes "9".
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
        // The boolean is sent as "1" or "0".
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
        // The options object is sent as its toString text, and channelObject below is treated the
        // same way.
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


        // The argument order must match the presenter's adInfo parameter list, since every value
        // is a String.
        toolsPresenter.adInfo(placementId,networkPlacementId,networkId,networkName,groupId,abFlag,loadPriority,
                playPriority,eCPM,currency,headerBidding,loadId,userId,adType,network_adType,scene,pecpm,options,
                bidType,adSourceIndex,channelObject, Contast.CHANNEL);

    }

    /**
     * The ad-report response is not acted on here.
     */
    @Override
    public void adInfo(ResultBean data) {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK://返回键
                // Web history comes first, so the back key leaves the app only on the first page.
                if (webView.canGoBack()){
                    webView.goBack();
                }else {
                    long secondTime = System.currentTimeMillis();
                    // For example, with firstTime 0, a press at 10,000 ms differs by more than
                    // 2000 and shows the hint, setting firstTime to 10,000. A press at 11,500
                    // differs by 1,500 and exits.
                    if (secondTime - firstTime > 2000) {
                        ToastUtil.showMessage("再按一次退出程序");
                        firstTime = secondTime;
                    }else {
                        // Saves the analytics session before System.exit ends the process.
                        MobclickAgent.onKillProcess(this);
                        System.exit(0);
                    }
                }
                // The back key is always consumed, so the default finish never runs for it.
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes any ad spinner left open when the user comes back, for example from an ad screen.
        DialogDismiss();
    }
}
