/*
 * Stand-in for the attribution service (com.adjust.sdk), an outside ad service that is not rebuilt
 * here. It keeps what it is told and logs each call under the tag "Adjust".
 */
package com.adjust.sdk;

import android.net.Uri;
import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;
    private static boolean paused;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "started with token " + config.appToken + " in " + config.environment);
    }

    public static void appWillOpenUrl(Uri url) {
        Log.i(TAG, "deep link " + url);
    }

    public static void onPause() {
        paused = true;
        Log.i(TAG, "paused");
    }

    public static void onResume() {
        paused = false;
        Log.i(TAG, "resumed");
    }
}
