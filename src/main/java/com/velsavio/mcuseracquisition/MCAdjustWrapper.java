/*
 * Forwards the game's start, deep links, pause and resume to the Adjust SDK. init must run first
 * so Adjust has its config before the other calls pass straight through.
 */
package com.velsavio.mcuseracquisition;

import android.app.Activity;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

/**
 * Drives the attribution service. The app token is the app's string resource adjust_app_token.
 */
public class MCAdjustWrapper {

    public static void init(Activity activity) {
        // getIdentifier returns 0 when the resource is missing, and getString(0) then throws
        // Resources.NotFoundException.
        int tokenId = activity.getResources().getIdentifier("adjust_app_token", "string", activity.getPackageName());
        AdjustConfig config = new AdjustConfig(activity, activity.getString(tokenId), AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
    }

    public static void trackDeepLink(Uri data) {
        // A plain launch has no data Uri, and nothing is reported for it.
        if (data != null) {
            Adjust.appWillOpenUrl(data);
        }
    }

    public static void pauseAdjust() {
        Adjust.onPause();
    }

    public static void resumeAdjust() {
        Adjust.onResume();
    }
}
