package com.galdavex.jizhangmiao.utils;

import android.widget.Toast;

import com.galdavex.jizhangmiao.ui.MyApp;

public class ToastUtil {

    /**
     * Short toast from the app's context. Call it on the UI thread.
     */
    public static void showMessage(String msg) {
        Toast.makeText(MyApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
