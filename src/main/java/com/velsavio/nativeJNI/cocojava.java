/*
 * Base activity for the game. onCreate registers the activity with Velsavio, loads the native
 * library named by the subclass, builds the full-screen RelativeLayout and hands its size to
 * MCViewManager. onPostCreate then queues the optional update runnable on the Main thread and
 * fills the default view. Pause and resume are passed to Velsavio's listeners, and onDestroy
 * clears the shared activity only if it still points at this one. The remaining methods are
 * helpers the game calls for preferences, the version, directory removal and dialogs.
 */
package com.velsavio.nativeJNI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;
import com.velsavio.platform.MCViewManager;

import java.io.File;

/**
 * Base of the game activity: loads the engine, holds the main layout and the game's preferences.
 */
public class cocojava extends Activity {
    private static final String TAG = "cocojava";
    private static final String PREFERENCES_NAME = "GAME_INFO";

    /**
     * The subclass must set this before super.onCreate runs, because loadNativeLibrary reads it
     * there.
     */
    protected String mNATIVE_LIBRARY_NAME;
    /** Run once on the Main context after onCreate when mUpdateRunableCall is set. */
    protected Runnable mUpdateRunable;
    protected boolean mUpdateRunableCall = false;

    private RelativeLayout mMainLayout;

    public void loadNativeLibrary() {
        System.loadLibrary(mNATIVE_LIBRARY_NAME);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else in onCreate, so code reached from here on, such as
        // FileManager, finds this activity through Velsavio.
        Velsavio.setActivity(this);
        loadNativeLibrary();

        mMainLayout = new RelativeLayout(this);
        setContentView(mMainLayout);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sizes are in pixels, and the same layout is what showDefaultView later hands to its
        // listeners.
        MCViewManager.init(metrics.widthPixels, metrics.heightPixels, mMainLayout);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The flag is cleared before queueing, so each setting of it queues the runnable at most
        // once.
        if (mUpdateRunableCall) {
            mUpdateRunableCall = false;
            queueEvent(ThreadingContext.Main, mUpdateRunable);
        }
        // Runs after onCreate, so listeners added in the meantime are told too, and MCViewManager
        // then drops them.
        MCViewManager.showDefaultView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Velsavio.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Velsavio.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer activity may already have registered itself, so the shared reference is cleared
        // only if it still points here.
        if (Velsavio.getActivity() == this) {
            Velsavio.setActivity(null);
        }
    }

    public RelativeLayout getMainLayout() {
        return mMainLayout;
    }

    public void queueEvent(ThreadingContext context, Runnable runnable) {
        Velsavio.queueEvent(context, runnable);
    }

    public String SharedPreferences_getString(String key) {
        // A missing key reads as an empty string.
        return getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public void SharedPreferences_setString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply makes the value visible to the next read at once and writes it to disk in the
        // background.
        editor.apply();
    }

    public String getAppVersionNumber() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
            // An empty string is returned when the package info cannot be found.
            return "";
        }
    }

    /**
     * Depth-first, because File.delete removes a directory only when it is empty. listFiles gives
     * null for a plain file or on an I/O error, and then only the path itself is deleted.
     */
    public static void deleteDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        directory.delete();
    }

    public void displayInfoMessage(final String title, final String message) {
        // The dialog is built on the UI thread, so the game thread may call this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(cocojava.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    public void displayLowStorageMessage() {
        displayInfoMessage("Not enough storage",
                "This device does not have enough free storage for the game. Free some space and start it again.");
    }
}
