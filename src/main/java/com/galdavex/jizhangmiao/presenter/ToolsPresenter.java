/*
 * Sends the two requests a screen needs: the startup system-info request and the ad impression
 * report. Each method builds a form, posts it to its path through this presenter's HttpUtils and
 * parses the reply into its bean. Code 200 goes to the matching ToolsView method; every other
 * code, and any transport failure, goes to fail. The view is called on the OkHttp thread, and
 * BaseActivity, the implementation shown, moves each call to the UI thread.
 */
package com.galdavex.jizhangmiao.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.galdavex.jizhangmiao.bean.ResultBean;
import com.galdavex.jizhangmiao.bean.SystemInfoBean;
import com.galdavex.jizhangmiao.contants.Contast;
import com.galdavex.jizhangmiao.net.HttpUtils;

import okhttp3.FormBody;

public class ToolsPresenter {
    ToolsView mainView;
    Context context;
    HttpUtils httpUtils;

    public interface ToolsView extends BaseView {

        void adInfo(ResultBean bean);

        void loadingInitialSystemInfo(SystemInfoBean bean);
    }

    public ToolsPresenter(ToolsView mainView, Context context) {
        this.mainView = mainView;
        this.context = context;
        // Creating an HttpUtils rebuilds the static client shared with every other presenter.
        httpUtils = new HttpUtils();
    }


    /**
     * The package name is the only field sent; the reply carries the ad configuration that the
     * screens read later.
     */
    public void loadingInitialSystemInfo(String appPackageName) {
        FormBody requestBody = new FormBody.Builder().
                add("appPackageName", appPackageName).build();
        httpUtils.networkRequest(Contast.SYSTEMINFO, requestBody, new HttpUtils.ResponseResult() {
            @Override
            public void networkSuccess(String json) {
                try {

                    // A reply that can't be parsed reaches the view as fail(-1, ...).
                    SystemInfoBean bean = new Gson().fromJson(json, SystemInfoBean.class);
                    // Code 200 is the only success value; for example a reply with code 5004
                    // becomes fail(5004, message), and BaseActivity's fail shows no toast for that
                    // code.
                    if (bean.getCode() != 200) {
                        mainView.fail(bean.getCode(), bean.getMessage());
                    } else {
                        // This call is inside the try, so an exception from the view's handler is
                        // also reported as fail(-1, ...).
                        mainView.loadingInitialSystemInfo(bean);
                    }
                } catch (Exception e) {
                    mainView.fail(-1, "数据解析失败");
                }
            }

            @Override
            public void networkFail(int code, String msg) {
                mainView.fail(code, msg);
            }
        });
    }

    //广告上报
    public void adInfo(String placementId, String networkPlacementId, String networkId, String networkName, String groupId, String abFlag, String loadPriority, String playPriority, String ecpm, String currency, String isHeaderBidding, String loadId, String userId, String adType, String networkAdType, String scene, String pecpm, String options, String bidType, String adSourceIndex, String channelObject, String channelId) {
        // The form has 22 fields named after the parameters, the same as AppPresenter's report;
        // the activities fill them from the ad SDK's AdInfo and turn nulls into empty strings
        // first.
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
                try {
                    ResultBean bean = new Gson().fromJson(json, ResultBean.class);
                    System.out.println("请求：" + bean.getCode());
                    // Any code other than 200 goes to the view's fail with the server's code and
                    // message; a body that Gson cannot map ends in the catch below.
                    if (bean.getCode() != 200) {
                        mainView.fail(bean.getCode(), bean.getMessage());
                    } else {
                        mainView.adInfo(bean);

                    }
                } catch (Exception e) {
                    mainView.fail(-1, "数据解析失败");
                }
            }

            @Override
            public void networkFail(int code, String msg) {
                // Transport failures keep the -1 code that HttpUtils set.
                mainView.fail(code, msg);
            }
        });
    }

}
