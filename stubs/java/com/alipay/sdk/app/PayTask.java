/*
 * Stand-in for the Alipay SDK, which no registry serves: a billing service that never takes a
 * payment. Every order ends unpaid, as when the user cancels; an empty order fails.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        boolean empty = orderInfo == null || orderInfo.isEmpty();
        result.put("resultStatus", empty ? "4000" : "6001");
        result.put("memo", empty ? "订单信息为空" : "用户中途取消");
        result.put("result", "");
        return result;
    }
}
