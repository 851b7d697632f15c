/*
 * Reports one ad impression to the server. adInfo packs its 22 string arguments into a form under
 * the same names, posts it to the ad-info path through its own HttpUtils, and parses the reply as
 * a ResultBean. Code 200 goes to the view's adInfo, any other code goes to fail with the server's
 * code and message, and transport failures pass through unchanged. Every view callback runs on the
 * OkHttp thread, so the view must switch threads before it touches the UI.
 */
package com.galdavex.jizhangmiao.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.galdavex.jizhangmiao.bean.ResultBean;
import com.galdavex.jizhangmiao.contants.Contast;
import com.galdavex.jizhangmiao.net.HttpUtils;

import okhttp3.FormBody;

public class AppPresenter {
    AppView mainView;
    Context context;
    HttpUtils httpUtils;

    public interface AppView extends BaseView {
        void adInfo(ResultBean bean);
    }

    public AppPresenter(AppView mainView, Context context) {
        this.mainView = mainView;
        this.context = context;
        // Creating an HttpUtils also rebuilds the shared static OkHttp client.
        httpUtils = new HttpUtils();
    }

    public void adInfo(String placementId, String networkPlacementId, String networkId, String networkName, String groupId, String abFlag, String loadPriority, String playPriority, String ecpm, String currency, String isHeaderBidding, String loadId, String userId, String adType, String networkAdType, String scene, String pecpm, String options, String bidType, String adSourceIndex, String channelObject, String channelId) {
        // Every argument is already a string, so callers must convert numbers and flags themselves
        // before calling.
        FormBody requestBody = new FormBody.Builder()
                .add("placementId", placementId)
                .add("networkPlacementId", networkPlacementId)
                .add("networkId", networkId)
                .add("networkName", networkName)
                .add("groupId", groupId)
                .add("abFlag", abFlag)
                .add("loadPriority", loadPriority)
                .add("playPriority", playPriority)
                .add("ecpm", ecpm)
                .add("currency", currency)
                .add("isHeaderBidding", isHeaderBidding)
                .add("loadId", loadId)
                .add("userId", userId)
                .add("adType", adType)
                .add("networkAdType", networkAdType)
                .add("scene", scene)
                .add("pecpm", pecpm)
                .add("options", options)
                .add("bidType", bidType)
                .add("adSourceIndex", adSourceIndex)
                .add("channelObject", channelObject)
                .add("channelId", channelId)
                .build();
        httpUtils.networkRequest(Contast.AD_ADINFO, requestBody, new HttpUtils.ResponseResult() {
            @Override
            public void networkSuccess(String json) {
                // A reply that can't be parsed reaches the view as fail(-1, ...).
                try {
                    ResultBean bean = new Gson().fromJson(json, ResultBean.class);
                    System.out.println("请求：" + bean.getCode());
                    // Only exactly 200 counts as success; for example a reply with code 500
                    // reaches the view as fail(500, message).
                    if (bean.getCode() != 200) {
                        mainView.fail(bean.getCode(), bean.getMessage());
                    } else {
                        mainView.adInfo(bean);

                    }

                } catch (Exception e) {
                    // The view call sits inside the try, so an exception thrown by the view's
                    // adInfo is also caught and reported as this parse failure.
                    mainView.fail(-1, "数据解析失败");
                }
            }

            @Override
            public void networkFail(int code, String msg) {
                mainView.fail(code, msg);
            }
        });
    }


}
