package com.cynenix.activity;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.cynenix.utils.LogUtils;

public class UILApplication extends Application {

    private static UILApplication instance;

    /**
     * This only works after onCreate has set the instance; calling it earlier fails on a null
     * instance.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.setLevel(0);
        instance = this;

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
