/*
 * Base of every test here. A per-test dispatcher answers from the systemInfo and adInfoAnswer
 * fields and queues each request, and an intent callback records the activities that are started.
 * startProcess resets the static and process-wide state a fresh app would not have, and endProcess
 * undoes the instrumentation swap. The helpers idleUntil, awaitRequest and awaitStarted poll the
 * main looper against real time.
 */
package com.galdavex.jizhangmiao;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.intent.IntentCallback;
import androidx.test.runner.intent.IntentMonitorRegistry;

import com.galdavex.jizhangmiao.contants.Contast;
import com.galdavex.jizhangmiao.ui.LoadingActivity;
import com.galdavex.jizhangmiao.ui.MainActivity;
import com.galdavex.jizhangmiao.ui.MyApp;

import host.DeviceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Starts the app as its host does: the API server is a MockWebServer on loopback, named through
 * contast.url, and each test is a new process of the app.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {

    /**
     * Static, so one server and one port serve every test class in the JVM.
     */
    static final MockWebServer server = new MockWebServer();

    static {
        try {
            // Port 0 lets the OS choose a free port, which getPort() reads back for the URL.
            server.start(InetAddress.getLoopbackAddress(), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // This is set in the static initializer, before any test asks for the application. With
        // LazyApplication ON, the app is only created when first requested, so it sees this URL.
        System.setProperty("contast.url", "http://127.0.0.1:" + server.getPort());
    }

    /**
     * The dispatcher reads these at each request, so a test can change a body between calls and
     * the next answer uses the new one.
     */
    protected String systemInfo = systemInfo("splash1", "reward1", "insert1", true);
    protected String adInfoAnswer = "{\"code\":200,\"message\":\"ok\"}";
    /**
     * Every request the dispatcher sees, in arrival order; awaitRequest takes matched ones out.
     */
    protected final BlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();
    /**
     * Intents the monitor reports as started. It is a synchronized list, and awaitStarted holds
     * its lock while scanning.
     */
    protected final List<Intent> started = Collections.synchronizedList(new ArrayList<>());
    private final IntentCallback onIntent = started::add;
    protected MyApp app;

    /**
     * Builds a code-200 system info body. In the tests that use it, an empty placement id makes
     * that ad fail to load, and adBool false keeps interstitials from showing.
     */
    protected static String systemInfo(String splash, String reward, String insert, boolean adBool) {
        return "{\"code\":200,\"message\":\"ok\",\"executeTime\":3,\"data\":{\"ad\":{\"appId\":\"app1\",\"splashAd\":\""
                + splash + "\",\"rewardedVideoAd\":\"" + reward + "\",\"interstitialAd\":\"" + insert + "\",\"adBool\":" + adBool + "}}}";
    }

    @Before
    public void startProcess() {
        // A new process: no system info yet, and a process lifecycle with no observers.
        MyApp.systemInfoBean = null;
        // ProcessLifecycleOwner is a singleton that outlives each test's app, so its registry and
        // counters are replaced to look as they do right after process start. pauseSent and
        // stopSent set to true match a process with no activity started yet.
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "registry", new LifecycleRegistry(owner));
        ReflectionHelpers.setField(owner, "startedCounter", 0);
        ReflectionHelpers.setField(owner, "resumedCounter", 0);
        ReflectionHelpers.setField(owner, "pauseSent", true);
        ReflectionHelpers.setField(owner, "stopSent", true);
        // Points the static current ActivityThread at Robolectric's, so code that looks it up
        // statically finds the thread whose instrumentation the app replaces.
        ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread", RuntimeEnvironment.getActivityThread());
        // With the lazy application this call creates the app, so MyApp starts here, after the
        // resets above.
        app = (MyApp) RuntimeEnvironment.getApplication();
        // Attaches the fresh owner to this test's app, which must already exist.
        ProcessLifecycleOwner.init$lifecycle_process_release(app);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // Only the system info path gets the systemInfo body; every other path, the ad
                // report included, gets adInfoAnswer.
                return new MockResponse().setBody(Contast.SYSTEMINFO.equals(request.getPath()) ? systemInfo : adInfoAnswer);
            }
        });
        IntentMonitorRegistry.getInstance().addIntentCallback(onIntent);
        // Each test starts with the network connected; LaunchTest turns it off for its offline
        // case.
        DeviceHost.setNetwork(app, true);
    }

    @After
    public void endProcess() {
        // Puts back the runner's instrumentation, undoing the InstrumentationProxy the app
        // installs, so the next test's app wraps the original and not a proxy.
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mInstrumentation", InstrumentationRegistry.getInstrumentation());
    }

    protected <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper until the condition holds; OkHttp answers arrive from other threads. */
    protected void idleUntil(BooleanSupplier condition) {
        // Ten-second wall-clock budget. The looper is idled before each check so main-thread
        // callbacks run first, and the 20 ms sleep gives network threads time to post.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next request to the path, as its form fields. */
    protected Map<String, String> awaitRequest(String path) {
        // One-element array so the lambda can hand the match out.
        RecordedRequest[] found = new RecordedRequest[1];
        idleUntil(() -> {
            for (RecordedRequest request : requests) {
                // Removing the matched request means two awaits on one path return two distinct
                // requests, as the two launch splash reports need.
                if (path.equals(request.getPath()) && requests.remove(request)) {
                    found[0] = request;
                    return true;
                }
            }
            return false;
        });
        Map<String, String> form = new LinkedHashMap<>();
        // Splits the urlencoded body on '&' and each pair at its first '=', so a value holding '='
        // stays whole; the map keeps body order. For example, "a=1&b=x%3Dy" gives a→1 and b→x=y.
        for (String pair : found[0].getBody().readUtf8().split("&")) {
            String[] field = pair.split("=", 2);
            form.put(field[0], URLDecoder.decode(field[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    protected Intent awaitStarted(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Iterating a synchronizedList needs its lock held. Intents with no component, such as
            // ACTION_VIEW links, never match.
            synchronized (started) {
                for (Intent intent : started) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                        found[0] = intent;
                        // Removed so that the next wait for the same screen needs a new start.
                        return started.remove(intent);
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** The launcher screen, run until it opens the main screen and finishes; the main screen is returned open. */
    protected ActivityController<MainActivity> startApp() {
        // LoadingActivity fetches system info and plays the splash. The main screen is then built
        // from the intent the launcher actually started, not from a fresh one.
        ActivityController<LoadingActivity> loading = open(LoadingActivity.class, null);
        ActivityController<MainActivity> main = open(MainActivity.class, awaitStarted(MainActivity.class));
        assertTrue(loading.get().isFinishing());
        // Drives the finished launcher to destroyed so it no longer counts as a started activity
        // for the process lifecycle.
        loading.pause().stop().destroy();
        return main;
    }
}
