/*
 * Holds the game activity given to init and public keyboard flags, which stay false until other
 * code sets them.
 */
package com.velsavio.input;

import android.app.Activity;

public class MCKeyboard {
    public static boolean mSHOW_KEYBOARD_INPUT = false;
    public static boolean mKEYBOARD_INPUT_SINGLE_LINE = false;
    public static boolean mKEYBOARD_FULLSCREEN = false;

    private static Activity activity;

    public static void init(Activity gameActivity) {
        activity = gameActivity;
    }
}
