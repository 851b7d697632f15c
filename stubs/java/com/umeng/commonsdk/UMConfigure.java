/*
 * Stand-in for the Umeng analytics SDK, which no registry serves: only the members the app
 * calls. It collects and sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.util.UUID;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void submitPolicyGrantResult(Context context, boolean granted) {
    }

    public static void preInit(Context context, String appkey, String channel) {
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }

    /**
     * Answers once, through the listener, with an id that stays the same for this device.
     */
    public static void getOaid(Context context, OnGetOaidListener listener) {
        SharedPreferences preferences = context.getSharedPreferences("umeng_oaid", Context.MODE_PRIVATE);
        String oaid = preferences.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            preferences.edit().putString("oaid", oaid).apply();
        }
        listener.onGetOaid(oaid);
    }
}
