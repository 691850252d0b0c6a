/*
 * Keeps a singleton running total of foreground time in whole seconds, using activity lifecycle
 * callbacks. init records the start time and registers the callbacks. Pause, stop and destroy each
 * add the time since timeStart to timeTotal and restart the clock, while resume only restarts it.
 * Destroy also reports the cumulative total to impl, but only when impl is set.
 */
package com.lenovo.lsf.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lenovo.game.utility.LogUtil;

public class OnLineStatisticsClass {

    /**
     * Eager singleton, shared through getInstance by LenovoGameApi.registerAppCallback.
     */
    private static final OnLineStatisticsClass instance = new OnLineStatisticsClass();

    public static OnLineStatisticsClass getInstance() {
        return instance;
    }

    /**
     * While it is null, destroy neither adds to the total nor reports it.
     */
    public OnLineImpl impl;

    public String TAG = "OnlineStatics";

    /**
     * Epoch seconds, truncated by integer division.
     */
    public long timeStart = 0;
    /**
     * Cumulative seconds, never reset by the shown code.
     */
    public long timeTotal = 0;

    @SuppressLint("NewApi")
    public void init(final Context context) {
        // The cast assumes that the application context is an Application.
        Application app = (Application) context.getApplicationContext();

        timeStart = System.currentTimeMillis() / 1000;

        // Each call registers another callbacks object that adds to the same total, so init must
        // run only once.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LogUtil.e(TAG, "onActivityCreated,Activity: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogUtil.e(TAG, "onActivityDestroyed,Activity: " + activity.getClass().getSimpleName());

                long timeend = System.currentTimeMillis() / 1000;
                if (impl != null) {
                    // Time between stop and destroy counts. E.g. resume at 100, pause at 110
                    // (+10), stop at 112 (+2) and destroy at 120 (+8) report "20".
                    timeTotal += (timeend - timeStart);
                    timeStart = System.currentTimeMillis() / 1000;
                    String timestr = String.valueOf(timeTotal);
                    impl.onReportDuration(timestr);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogUtil.e(TAG, "onActivityPaused,Activity: " + activity.getClass().getSimpleName());

                long timeend = System.currentTimeMillis() / 1000;

                timeTotal += (timeend - timeStart);

                timeStart = System.currentTimeMillis() / 1000;

            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtil.e(TAG, "onActivityResumed,Activity: " + activity.getClass().getSimpleName());

                // Time since the last pause or stop is dropped here, so time spent in the
                // background is not counted.
                timeStart = System.currentTimeMillis() / 1000; // 当前时间
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                LogUtil.e(TAG, "onActivitySaveInstanceState,Activity: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogUtil.e(TAG, "onActivityStarted,Activity: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                LogUtil.e(TAG, "onActivityStopped,Activity: " + activity.getClass().getSimpleName());

                long timeend = System.currentTimeMillis() / 1000;

                timeTotal += (timeend - timeStart);
                timeStart = System.currentTimeMillis() / 1000;
            }

        });

    }

    /**
     * Until this is called, destroy events neither add to nor report the total.
     */
    public void setOnLineImpl(OnLineImpl impl) {
        this.impl = impl;
    }

}
