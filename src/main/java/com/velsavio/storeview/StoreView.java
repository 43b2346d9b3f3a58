/*
 * Keeps the game activity given to init in a static field.
 */
package com.velsavio.storeview;

import android.app.Activity;

public class StoreView {
    private static Activity activity;

    public static void init(Activity gameActivity) {
        activity = gameActivity;
    }
}
