/*
 * Stand-in for the Umeng analytics SDK: it keeps no statistics, so there is nothing to save.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onKillProcess(Context context) {
    }
}
