/*
 * Keeps the game activity passed to init in a static field; a later call replaces it.
 */
package com.velsavio.externalappsmanager;

import android.app.Activity;

public class ExternalAppsManager {
    private static Activity activity;

    public static void init(Activity gameActivity) {
        activity = gameActivity;
    }
}
