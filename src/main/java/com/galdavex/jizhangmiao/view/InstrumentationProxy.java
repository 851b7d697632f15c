/*
 * Passes each call straight to the wrapped Instrumentation and changes no argument and no result,
 * so the app behaves as it would without the wrapper.
 */
package com.galdavex.jizhangmiao.view;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Put in place of ActivityThread's Instrumentation by MyApp.hookStartActivity. Every activity
 * start and creation is handed on to the original Instrumentation.
 */
public class InstrumentationProxy extends Instrumentation {

    /**
     * The Instrumentation that was in place before the swap; AppTest puts the runner's own
     * instrumentation back after each test.
     */
    private final Instrumentation mBase;

    public InstrumentationProxy(Instrumentation base) {
        mBase = base;
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent intent, int requestCode, Bundle options) {
        return mBase.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        return mBase.newActivity(cl, className, intent);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        mBase.callActivityOnCreate(activity, icicle);
    }
}
