package com.cynenix.utils;

import android.util.Log;

/**
 * The app's logger: messages reach android.util.Log only at a level above 0.
 */
public class LogUtils {
    private static int level;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void log(String message) {
        if (level > 0) {
            Log.d("ImageResizer", message);
        }
    }
}
