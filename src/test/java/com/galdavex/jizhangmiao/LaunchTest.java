/*
 * Covers the launch path: the app's own setup at start, then LoadingActivity with its loading
 * dialog, the system info request, the splash and its report, and the move to MainActivity. It
 * also checks how no network, refusal codes, a dropped server and an unreadable reply each end.
 */
package com.galdavex.jizhangmiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.app.Dialog;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.galdavex.jizhangmiao.contants.Contast;
import com.galdavex.jizhangmiao.ui.LoadingActivity;
import com.galdavex.jizhangmiao.ui.LoadingDialog;
import com.galdavex.jizhangmiao.ui.MainActivity;
import com.galdavex.jizhangmiao.ui.MyApp;
import com.galdavex.jizhangmiao.view.InstrumentationProxy;

import host.DeviceHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public class LaunchTest extends AppTest {

    @Test
    public void appStartHooksInstrumentationAndWatchesTheProcess() {
        // Each fresh process must have an OAID, the instrumentation swapped for the proxy, and
        // exactly one process lifecycle observer, which startProcess's reset makes countable.
        assertNotNull(MyApp.OAID);
        assertTrue(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation() instanceof InstrumentationProxy);
        assertEquals(1, ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount());
    }

    @Test
    public void launchLoadsSystemInfoPlaysSplashAndOpensMain() {
        LoadingActivity loading = open(LoadingActivity.class, null).get();
        Dialog dialog = ShadowDialog.getShownDialogs().get(0);
        assertTrue(dialog instanceof LoadingDialog);
        // The dialog's image already holds a drawable when it first shows.
        assertNotNull(((ImageView) dialog.findViewById(R.id.img)).getDrawable());
        // The system info request names the app's own package.
        assertEquals("com.galdavex.jizhangmiao", awaitRequest(Contast.SYSTEMINFO).get("appPackageName"));

        // After the splash report, the launcher must have started MainActivity, finished itself,
        // closed the dialog and kept the system info in MyApp.systemInfoBean.
        Map<String, String> report = awaitRequest(Contast.AD_ADINFO);
        assertNotNull(awaitStarted(MainActivity.class));
        assertTrue(loading.isFinishing());
        assertFalse(dialog.isShowing());
        assertEquals("app1", MyApp.systemInfoBean.getData().getAd().getAppId());
        assertEquals("splash1", report.get("placementId"));
        assertFalse(ShadowToast.showedToast("网络未连接"));
    }

    @Test
    public void launchWithoutNetworkToastsAndSplashFailureStillOpensMain() {
        DeviceHost.setNetwork(app, false);
        // An empty splash placement makes the splash fail. The main screen must still open, and no
        // report is sent for a splash that never played.
        systemInfo = systemInfo("", "reward1", "insert1", true);
        LoadingActivity loading = open(LoadingActivity.class, null).get();
        assertTrue(ShadowToast.showedToast("网络未连接"));
        assertNotNull(awaitStarted(MainActivity.class));
        assertTrue(loading.isFinishing());
        assertTrue(requests.stream().noneMatch(request -> Contast.AD_ADINFO.equals(request.getPath())));
    }

    @Test
    public void serverRefusalToastsOnlyFor500AndUnlistedCodes() {
        // For each code, a new LoadingActivity runs against a system info answer carrying that
        // code. Only 500 and 4001 show the server message as a toast, and none of the answers is
        // stored.
        int[] codes = {500, 4001, 5003, 5004, 5005, 510, 520};
        for (int code : codes) {
            ShadowToast.reset();
            systemInfo = "{\"code\":" + code + ",\"message\":\"refused " + code + "\"}";
            open(LoadingActivity.class, null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Consumes the request so that the next round waits for its own.
            awaitRequest(Contast.SYSTEMINFO);
            // The dialog closing marks the end of the launch's handling of the answer.
            idleUntil(() -> !dialog.isShowing());
            assertEquals(code == 500 || code == 4001, ShadowToast.showedToast("refused " + code));
            assertNull(MyApp.systemInfoBean);
        }
    }

    @Test
    public void serverDownOrUnreadableReplyDismissesAndToasts() {
        // A dropped connection and HTTP 502 end in the same toast, while an HTML body that is not
        // JSON ends in a different one.
        MockResponse[] replies = {new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST),
                new MockResponse().setResponseCode(502), new MockResponse().setBody("<html>bad gateway</html>")};
        String[] toasts = {"请求失败", "请求失败", "数据解析失败"};
        for (int i = 0; i < replies.length; i++) {
            MockResponse reply = replies[i];
            // This dispatcher replaces the one from startProcess, so requests are no longer queued
            // and each round waits on the dialog instead.
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return reply;
                }
            });
            ShadowToast.reset();
            open(LoadingActivity.class, null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            idleUntil(() -> !dialog.isShowing());
            assertTrue(ShadowToast.showedToast(toasts[i]));
        }
    }
}
