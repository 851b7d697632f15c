/*
 * Tests the main screen's WebView: its settings and first page, the error retry, and when the
 * loading view hides. It also covers the JavaScript bridge named android for interstitial, reward,
 * browse, native ad and payment calls, how followed links are split between the view and the
 * system, and the two-press back exit. page() calls the bridge by reflection, follow() asks the
 * WebViewClient about a link, and lastScript() reads the last evaluated script.
 */
package com.galdavex.jizhangmiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.galdavex.jizhangmiao.contants.Contast;
import com.galdavex.jizhangmiao.ui.MainActivity;
import com.galdavex.jizhangmiao.ui.MyApp;
import com.galdavex.jizhangmiao.utils.MotivateAdsUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

public class MainScreenTest extends AppTest {

    private MainActivity main;
    private WebView webView;

    @Before
    public void openMain() {
        // The launch's splash is reported twice: when it shows and when it closes.
        main = startApp().get();
        awaitRequest(Contast.AD_ADINFO);
        awaitRequest(Contast.AD_ADINFO);
        webView = main.findViewById(R.id.webView);
    }

    /** Calls the bridge as the page does. */
    private void page(String method, Object... args) throws Exception {
        // Picks the first public method with that name and argument count, so overloads are told
        // apart by count only. setAccessible lets the call pass when the bridge class itself is
        // not public.
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        for (Method candidate : bridge.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                candidate.setAccessible(true);
                candidate.invoke(bridge, args);
                return;
            }
        }
        fail("no bridge method " + method);
    }

    private boolean follow(String link) {
        // A dynamic proxy whose every method returns the parsed link, so getUrl() on it gives the
        // link. The result is true when the client takes the link away from the WebView.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(link));
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    private String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void webViewLoadsTheH5PageAndHidesLoadingWhenFinished() {
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals("https://h5.webapp.example/#/pages/index/index?channel=1105", shadow.getLastLoadedUrl());
        View loading = main.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // An error with a failing URL does not reload at once; three seconds later the failing URL
        // is loaded.
        shadow.getWebViewClient().onReceivedError(webView, -2, "offline", "https://h5.webapp.example/retry");
        assertEquals("https://h5.webapp.example/#/pages/index/index?channel=1105", shadow.getLastLoadedUrl());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("https://h5.webapp.example/retry", shadow.getLastLoadedUrl());
        // Page finished alone leaves loading shown; it hides only when the evaluated script's
        // callback returns a value.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("<html></html>");
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void interstitialFromThePageLoadsPlaysAndIsReported() throws Exception {
        page("showInterstitialAd");
        // The loading dialog shows while the interstitial loads and is closed once the ad has
        // played and been reported.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("insert1", awaitRequest(Contast.AD_ADINFO).get("placementId"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rewardVideoFromThePageRewardsThePage() throws Exception {
        page("showRewardAd");
        assertEquals("reward1", awaitRequest(Contast.AD_ADINFO).get("placementId"));
        // The page is called back with onRewardSuccess once the reward is earned.
        idleUntil(() -> "javascript:onRewardSuccess()".equals(lastScript()));
        // With two arguments, the report carries the fixed scene value checked below.
        page("showRewardAd", "a", "b");
        assertEquals("游戏", awaitRequest(Contast.AD_ADINFO).get("scene"));
    }

    @Test
    public void rewardVideoErrorsReachThePage() throws Exception {
        // The server's reward placement is empty, so the load fails.
        ReflectionHelpers.setField(MyApp.systemInfoBean.getData().getAd(), "rewardedVideoAd", "");
        page("showRewardAd", "a");
        idleUntil(() -> lastScript().startsWith("javascript:onRewardAdLoadError("));
        assertTrue(lastScript().contains("placementId is empty"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The listener is taken from the helper's field and closed by hand with null info. Closing
        // without a reward sends the page an error with code "0", and the close handler runs with
        // null info.
        MotivateAdsUtils utils = ReflectionHelpers.getField(main, "motivateAdsUtils");
        MotivateAdsUtils.MotivateAds listener = ReflectionHelpers.getField(utils, "motivateAds");
        listener.onVideoAdClosed(null);
        assertEquals("javascript:onRewardAdLoadError(\"0\",\"点击退出\");", lastScript());
    }

    @Test
    public void browseOpensTheLinkOrToastsABadOne() throws Exception {
        page("browse", "https://example.com/a");
        // browse starts an ACTION_VIEW intent for the link, which is the last one recorded; a null
        // link only shows a toast.
        Intent view = started.remove(started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        page("browse", (Object) null);
        assertTrue(ShadowToast.showedToast("url地址异常"));

        // A link the page follows stays in the bridged view only on the H5 site.
        assertFalse(follow("https://h5.webapp.example/#/pages/other"));
        assertTrue(follow("https://other.example/page"));
        assertEquals("https://other.example/page", started.remove(started.size() - 1).getDataString());
    }

    @Test
    public void nativeAdCallsToast() throws Exception {
        page("showNativeAd");
        assertTrue(ShadowToast.showedToast("showNativeAd"));
        page("detoryNativeAd");
        assertTrue(ShadowToast.showedToast("detoryNativeAd"));
    }

    @Test
    public void aliPayResultReachesTheHandlerAsMessage1() throws Exception {
        // The payment result is posted from another thread as message 1. The wait therefore polls
        // with real sleeps and does not idle the looper, which would handle the message before it
        // is seen; only then is the looper idled until the message is handled.
        Handler handler = ReflectionHelpers.getField(main, "handler");
        page("aliPay", "out_trade_no=1");
        long end = System.currentTimeMillis() + 10000;
        while (!handler.hasMessages(1)) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        idleUntil(() -> !handler.hasMessages(1));
    }

    @Test
    public void backGoesBackThenNeedsASecondPressWithinTwoSecondsToExit() {
        // With history, the key goes back in the WebView and shows no exit prompt.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        shadowOf(webView).setCanGoBack(true);
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(ShadowToast.showedToast("再按一次退出程序"));

        shadowOf(webView).setCanGoBack(false);
        // Without history the first press only prompts. The second press, with no clock advance in
        // between, calls System.exit(0).
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ShadowToast.showedToast("再按一次退出程序"));
        SecurityManager before = System.getSecurityManager();
        // This security manager turns exit into a SecurityException carrying the status, so the
        // JVM keeps running. The empty checkPermission allows every other check, including
        // restoring the old manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }
}
