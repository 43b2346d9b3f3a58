/*
 * Stand-in for the attribution service (com.adjust.sdk), an outside ad service that is not rebuilt
 * here. It keeps the configuration it is started with and logs each call under the tag "Adjust".
 */
package com.adjust.sdk;

import android.net.Uri;
import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "started with token " + config.appToken + " in " + config.environment);
    }

    public static void appWillOpenUrl(Uri url) {
        Log.i(TAG, "deep link " + url);
    }

    public static void onPause() {
        Log.i(TAG, "paused");
    }

    public static void onResume() {
        Log.i(TAG, "resumed");
    }
}
