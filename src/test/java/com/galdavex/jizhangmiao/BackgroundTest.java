/*
 * Tests what the app does while in the background and what BaseActivity's ad helpers hand back.
 * goToBackground starts the app, takes the two launch splash reports off the queue and stops the
 * main screen. The timers then run on the Robolectric clock: 30 seconds away plays a splash, and
 * 30 minutes away restarts from the launcher.
 */
package com.galdavex.jizhangmiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.galdavex.jizhangmiao.contants.Contast;
import com.galdavex.jizhangmiao.ui.LoadingActivity;
import com.galdavex.jizhangmiao.ui.MainActivity;
import com.windmill.sdk.models.AdInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BackgroundTest extends AppTest {

    /** A screen that records what BaseActivity's ad helpers hand to it. */
    public static class RecordingActivity extends MainActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        public void OpenAdsColse(AdInfo adInfo) {
            calls.add("open:" + adInfo.getPlacementId());
        }

        @Override
        public void MotivateAdsSuccess(String price, String type, boolean reward) {
            calls.add("motivate:" + price + ":" + type + ":" + reward);
        }

        @Override
        public void InsertAdsSuccess() {
            calls.add("insert");
        }
    }

    private ActivityController<MainActivity> goToBackground() {
        ActivityController<MainActivity> main = startApp();
        awaitRequest(Contast.AD_ADINFO);
        awaitRequest(Contast.AD_ADINFO);
        main.pause().stop();
        // ProcessLifecycleOwner delays pause and stop by TIMEOUT_MS, so one millisecond more makes
        // the process count as stopped.
        ShadowLooper.idleMainLooper(ProcessLifecycleOwner.TIMEOUT_MS + 1, TimeUnit.MILLISECONDS);
        return main;
    }

    @Test
    public void awayThirtySecondsPlaysSplashAndThirtyMinutesRestarts() {
        MainActivity main = goToBackground().get();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("splash1", awaitRequest(Contast.AD_ADINFO).get("placementId"));
        assertFalse(main.isFinishing());

        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        // Thirty more minutes finish the main screen and start the launcher as a new task on a
        // cleared stack.
        assertTrue(main.isFinishing());
        Intent restart = awaitStarted(LoadingActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
    }

    @Test
    public void comingBackCancelsBothTimers() throws Exception {
        ActivityController<MainActivity> main = goToBackground();
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        // The app comes back at 29 seconds, one short of the splash timer, and must cancel both
        // that timer and the 30-minute one.
        main.start().resume();
        ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
        // A real-time pause, then one idle, lets any report that was already sent reach the queue
        // before it is checked.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // The launch reports were already consumed, so any ad report left here would come from a
        // timer.
        assertTrue(requests.stream().noneMatch(request -> Contast.AD_ADINFO.equals(request.getPath())));
        assertFalse(main.get().isFinishing());
        // startApp removed the MainActivity intent, so any entry here would be a restart.
        assertTrue(started.isEmpty());
    }

    @Test
    public void adHelpersDoNothingBeforeSystemInfo() {
        // Without startApp no system info is loaded, since startProcess cleared it.
        RecordingActivity screen = open(RecordingActivity.class, null).get();
        screen.showOpenAds();
        screen.showMotivateAds("coin");
        screen.showInsertAds();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(screen.calls.isEmpty());
    }

    @Test
    public void adHelpersPlayAndHandBackTheirResults() {
        startApp();
        RecordingActivity screen = open(RecordingActivity.class, null).get();
        screen.showMotivateAds("coin");
        idleUntil(() -> screen.calls.size() == 1);
        screen.showInsertAds();
        idleUntil(() -> screen.calls.size() == 2);
        screen.showOpenAds();
        idleUntil(() -> screen.calls.size() == 3);
        // The reward hands back a null price, the type that was passed and true; the splash close
        // carries the server's splash placement.
        assertEquals(List.of("motivate:null:coin:true", "insert", "open:splash1"), screen.calls);
    }

    @Test
    public void interstitialNeedsTheServersAdBoolAndAFailedRewardEndsUnrewarded() {
        // adBool is false and the reward placement is empty.
        systemInfo = systemInfo("splash1", "", "insert1", false);
        startApp();
        RecordingActivity screen = open(RecordingActivity.class, null).get();
        screen.showInsertAds();
        screen.showMotivateAds("coin");
        idleUntil(() -> screen.calls.size() == 1);
        // showInsertAds adds nothing because adBool is false, and the failed reward load ends
        // unrewarded with the loading dialog closed.
        assertEquals(List.of("motivate:null:coin:false"), screen.calls);
        assertFalse(screen.loadingDialog.isShowing());
    }
}
