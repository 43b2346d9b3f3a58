/*
 * Registers the hockeystars notification Builder with MCNotification when the application process
 * starts, before any activity is created.
 */
package com.velsavio.hockeystars;

import androidx.multidex.MultiDexApplication;

import com.velsavio.notifications.MCNotification;

public class HockeyStarsApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        MCNotification.setBuilder(new Builder());
    }

}
