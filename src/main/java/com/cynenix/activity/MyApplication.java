package com.cynenix.activity;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.cynenix.utils.LogUtils;

public class MyApplication extends Application {

    private static MyApplication instance;
    /** The heap size that ImageResizer scales its decode limit by. */
    public static long maxMemory;

    /**
     * This only works after onCreate has set the instance; calling it earlier fails on a null
     * instance.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.setLevel(0);
        instance = this;
        maxMemory = Runtime.getRuntime().maxMemory();

        // Forces AsyncTask class initialization on the main thread
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        // An empty VM policy drops the default file-URI exposure check, so file URIs shared from
        // the app are not rejected.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

}
