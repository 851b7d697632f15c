/*
 * The device, played by Robolectric (the app's host here): it starts the app as a phone would,
 * against the API server named by the system property contast.url, and prints what each screen
 * shows. It does the host's part only: it creates the application and the androidx.startup
 * provider from the manifest, opens the screens that the app starts, closes those that finish,
 * and runs the main looper. It is no test and asserts nothing.
 */
package host;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.startup.InitializationProvider;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.intent.IntentCallback;
import androidx.test.runner.intent.IntentMonitorRegistry;

import com.galdavex.jizhangmiao.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceHost {

    private final List<Intent> started = Collections.synchronizedList(new ArrayList<>());
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    // The registry holds callbacks weakly.
    private final IntentCallback onIntent = started::add;
    private int toasts;
    private int dialogs;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(DeviceHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // As on a device, the ActivityThread is current before the application is created.
        ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread", RuntimeEnvironment.getActivityThread());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        IntentMonitorRegistry.getInstance().addIntentCallback(onIntent);
        setNetwork(app, true);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        long end = System.currentTimeMillis() + Long.getLong("host.seconds", 30) * 1000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            report();
            while (!started.isEmpty()) {
                open(started.remove(0));
            }
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing()) {
                    screen.pause().stop().destroy();
                    screens.remove(screen);
                    System.out.println("screen closed: " + screen.get().getClass().getSimpleName());
                }
            }
            if (screens.stream().anyMatch(screen -> screen.get() instanceof MainActivity)) {
                break;
            }
            Thread.sleep(100);
        }
        System.out.println(screens.stream().anyMatch(screen -> screen.get() instanceof MainActivity)
                ? "MainActivity is open" : "MainActivity did not open");
        // The process ends: the host takes its own Instrumentation back for Robolectric's tear-down.
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mInstrumentation", InstrumentationRegistry.getInstrumentation());
    }

    /** The device is on Wi-Fi with internet, or on no network at all. */
    public static void setNetwork(Application app, boolean wifi) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (wifi) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private void open(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            System.out.println("intent for another app: " + intent);
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen opens: " + type.getSimpleName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        report();
        WebView webView = findView(screen.get().getWindow().getDecorView(), WebView.class);
        if (webView != null) {
            System.out.println("address loaded: " + shadowOf(webView).getLastLoadedUrl());
        }
    }

    /** Prints the toasts and the dialog that appeared since the last call. */
    private void report() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            ImageView image = findView(shown.get(dialogs).getWindow().getDecorView(), ImageView.class);
            System.out.println("dialog shown: " + shown.get(dialogs).getClass().getSimpleName()
                    + (image == null ? "" : ", image " + image.getDrawable()));
        }
    }

    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
