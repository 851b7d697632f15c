/*
 * Checks the ad report from two sides: the form the launch splash sends to the report path, and
 * how the two presenters route server answers to their view. Answers come from AppTest's
 * dispatcher, whose bodies the test swaps between calls. RecordingView writes each callback into
 * calls so that their order can be compared at the end.
 */
package com.galdavex.jizhangmiao;

import static org.junit.Assert.assertEquals;

import com.galdavex.jizhangmiao.bean.ResultBean;
import com.galdavex.jizhangmiao.bean.SystemInfoBean;
import com.galdavex.jizhangmiao.contants.Contast;
import com.galdavex.jizhangmiao.presenter.AppPresenter;
import com.galdavex.jizhangmiao.presenter.ToolsPresenter;
import com.galdavex.jizhangmiao.ui.LoadingActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdReportTest extends AppTest {

    /** What reaches a view, in order, as "callback:code". */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private class RecordingView implements ToolsPresenter.ToolsView, AppPresenter.AppView {
        @Override
        public void adInfo(ResultBean bean) {
            calls.add("adInfo:" + bean.getCode());
        }

        @Override
        public void loadingInitialSystemInfo(SystemInfoBean bean) {
            calls.add("systemInfo:" + bean.getData().getAd().getSplashAd());
        }

        @Override
        public void fail(int code, String msg) {
            calls.add("fail:" + code + ":" + msg);
        }
    }

    @Test
    public void splashReportSendsTheTwentyTwoFieldsWithNullsAsEmpty() {
        open(LoadingActivity.class, null);
        Map<String, String> form = awaitRequest(Contast.AD_ADINFO);
        // The keys are compared as a list because awaitRequest keeps the body's field order, so
        // this pins the order of all 22 fields as well as their names.
        assertEquals(List.of("placementId", "networkPlacementId", "networkId", "networkName", "groupId", "abFlag",
                "loadPriority", "playPriority", "ecpm", "currency", "isHeaderBidding", "loadId", "userId", "adType",
                "networkAdType", "scene", "pecpm", "options", "bidType", "adSourceIndex", "channelObject", "channelId"),
                new ArrayList<>(form.keySet()));
        assertEquals("splash1", form.get("placementId"));
        assertEquals("", form.get("networkPlacementId"));
        // For this splash, networkId, isHeaderBidding and userId arrive as "0", while the null
        // text fields arrive as empty strings.
        assertEquals("0", form.get("networkId"));
        assertEquals("0", form.get("isHeaderBidding"));
        assertEquals("0", form.get("userId"));
        assertEquals("", form.get("options"));
        assertEquals("", form.get("channelObject"));
        // 1105 is the same channel number the main screen's H5 address carries.
        assertEquals("1105", form.get("channelId"));
    }

    @Test
    public void presentersHandOnCode200AndFailOtherCodes() {
        RecordingView view = new RecordingView();
        // First call: the default system info with code 200 reaches loadingInitialSystemInfo and
        // is recorded as systemInfo:splash1. Each size wait lets one callback land before the next
        // request.
        new ToolsPresenter(view, app).loadingInitialSystemInfo("pkg");
        idleUntil(() -> calls.size() == 1);
        // From here the system info answer is code 5003, which goes to fail with the server's code
        // and message.
        systemInfo = "{\"code\":5003,\"message\":\"no app\"}";
        new ToolsPresenter(view, app).loadingInitialSystemInfo("pkg");
        idleUntil(() -> calls.size() == 2);
        new AppPresenter(view, app).adInfo("p", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "1105");
        idleUntil(() -> calls.size() == 3);
        // Once adInfoAnswer says 500, both presenters route the report to fail, which is why the
        // last two entries are the same.
        adInfoAnswer = "{\"code\":500,\"message\":\"busy\"}";
        new ToolsPresenter(view, app).adInfo("p", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "1105");
        idleUntil(() -> calls.size() == 4);
        new AppPresenter(view, app).adInfo("p", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "1105");
        idleUntil(() -> calls.size() == 5);
        assertEquals(List.of("systemInfo:splash1", "fail:5003:no app", "adInfo:200", "fail:500:busy", "fail:500:busy"), calls);
    }
}
