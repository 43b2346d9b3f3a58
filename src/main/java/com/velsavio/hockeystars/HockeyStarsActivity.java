/*
 * Runs the game's main activity on top of the cocojava base. onCreate sets the native library name
 * and renderer, keyboard options and the keep-screen-on flag. It also schedules removal of stale
 * content after a version change, warns on low memory, and initialises the attribution, external
 * app, store and notification modules. onPause, onResume and onNewIntent forward to
 * MCAdjustWrapper unless mIsAmazon is set. Static helpers expose RAM size, low-RAM status,
 * installed feature modules and test-loop state; getTotalRAM on API 16+ and closeAppForTest read
 * the instance saved in onCreate, so onCreate must have run before they are called.
 */
package com.velsavio.hockeystars;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.velsavio.externalappsmanager.ExternalAppsManager;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.input.MCKeyboard;
import com.velsavio.mcuseracquisition.MCAdjustWrapper;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.notifications.MCNotification;
import com.velsavio.platform.MCViewManager;
import com.velsavio.storeview.StoreView;
import com.velsavio.windowmanager.GraphicsManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Set;

public class HockeyStarsActivity extends cocojava implements MCViewManager.MCViewManagerEventsListener {
    private static final String TAG = HockeyStarsActivity.class.getSimpleName();

    private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * When true, each MCAdjustWrapper call in this class is skipped.
     */
    protected static boolean mIsAmazon = false;

    /**
     * Set in onCreate; getTotalRAM on API 16+ and closeAppForTest dereference it.
     */
    private static HockeyStarsActivity instance;
    /**
     * Minimum RAM in MB. Devices reporting less than this, but more than 0, get a warning at
     * startup.
     */
    private static final int RAM_WARNING_VALUE = 512;
    private static boolean mIsTestLoop = false;
    private static int mTestLoopInstance = 0;

    @Override
    public void loadNativeLibrary() {
        super.loadNativeLibrary();
    }

    /**
     * MCAdjustWrapper.init is skipped when mIsAmazon is set. MCNotification receives the launch
     * intent before registerFCM is called.
     */
    private void loadExternalModules(Bundle savedInstanceState) {
        if (false == mIsAmazon) {
            MCAdjustWrapper.init(this);
        }
        ExternalAppsManager.init(this);
        StoreView.init(this);
        MCNotification.init(getIntent());
        MCNotification.registerFCM();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mNATIVE_LIBRARY_NAME = "game-HSM-GooglePlay-GoldMaster-795";
        GraphicsManager.setRendererType(GraphicsManager.RendererType.NativeWindow);
        super.onCreate(savedInstanceState);
        
        /** Keeps requesting a redraw of a 1x1 area on every draw */
        getMainLayout().addView(new View(this) {
           @Override
           protected void onDraw(Canvas canvas) {
           	invalidate(0, 0, 1, 1);
           }
        });

        instance = this;
        MCViewManager.addListener(this);
        Intent intent = getIntent();

        // A launch with the TEST_LOOP action turns on test-loop mode and stores the scenario
        // extra, or 0 if it is absent, for canRunTestLoop and testLoopInstance.
        if ("com.google.intent.action.TEST_LOOP".equals(intent.getAction())) {
            mIsTestLoop = true;
            mTestLoopInstance = intent.getIntExtra("scenario", 0);
        }
        MCKeyboard.mSHOW_KEYBOARD_INPUT = true;
        MCKeyboard.mKEYBOARD_INPUT_SINGLE_LINE = true;
        MCKeyboard.mKEYBOARD_FULLSCREEN = false;
        MCKeyboard.init(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Compares the version saved by the last completed clear with the running one. A different
        // or missing saved value schedules the clear below.
        String oldVersionNumber = SharedPreferences_getString("APP_VERSION_NUMBER");
        final String newVersionNumber = getAppVersionNumber();

        if (newVersionNumber.equals(oldVersionNumber) == false) {
            final File filesDir = getFilesDir();
            //Clear files belonging to previous versions
            mUpdateRunable = new Runnable() {
                @Override
                public void run() {
                    Log.i("HockeyStarsActivity", "clearing files");
                    // mkdirs makes the folder exist first, so on a fresh install listFiles has a
                    // directory to list.
                    File contentsFolder = new File(filesDir, "Contents/Resources");
                    contentsFolder.mkdirs();

                    for (File file : contentsFolder.listFiles()) {
                        if (file.isFile()) {
                            // NSUserDefaults.plist is the only file kept; every other file and
                            // each subdirectory is deleted.
                            if (file.getName().compareTo("NSUserDefaults.plist") != 0) {
                                Log.i("HockeyStarsActivity", file.getName());
                                file.delete();
                            }
                        } else {
                            deleteDirectory(file);
                        }
                    }
                    Log.i("HockeyStarsActivity", "files cleared");
                    // The new version is saved only after the loop finishes. If the clear is cut
                    // short, the versions still differ on the next launch and the clear is
                    // scheduled again.
                    SharedPreferences_setString("APP_VERSION_NUMBER", newVersionNumber);
                }
            };

            // Only the runnable and this flag are set here; the clear itself does not run inside
            // onCreate.
            mUpdateRunableCall = true;
        }

        long totalRAM = getTotalRAM();
        //VALUE TO CHANGE THE MINIMUM RAM LIMIT
        if (totalRAM < RAM_WARNING_VALUE && totalRAM > 0) {
            displayInfoMessage(getText(R.string.load_game_memory_warning_title).toString(),
                    String.format(getText(R.string.load_game_memory_warning_message).toString(),
                            RAM_WARNING_VALUE));
        }

        loadExternalModules(savedInstanceState);

        // The launch intent's data is passed on as a possible deep link; onNewIntent does the same
        // for later intents.
        if (false == mIsAmazon) {
            MCAdjustWrapper.trackDeepLink(getIntent().getData());
        }
    }
    @Override
    protected void onNewIntent(Intent intent)    {
        super.onNewIntent(intent);
        if (false == mIsAmazon) {
            MCAdjustWrapper.trackDeepLink(intent.getData());
        }
        Log.i("HockeyStarsPoolActivity", "onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (false == mIsAmazon) {
            MCAdjustWrapper.pauseAdjust();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (false == mIsAmazon) {
            MCAdjustWrapper.resumeAdjust();
        }
    }

    /**
     * Shorthand that always targets the Main threading context.
     */
    public void queueEvent(Runnable runnable) {
        queueEvent(ThreadingContext.Main, runnable);
    }
    
    public void logCustomEvent(String customEventName, String gameUniqueUserNameHash) {
        Log.i("cocojava", String.format("logCustomEvent %s %s", customEventName, gameUniqueUserNameHash));
    }
    
    @Override
    public void onShowDefaultView(RelativeLayout mainLayout) {
        try {
            // Scales against a 640 px reference height. For example, a height of 1280 gives a
            // scale of 2, a top padding of 240 and a bottom padding of 1280 - 400 - 240 = 640,
            // leaving 400 px for the image.
            float scale = MCViewManager.displayHeight / 640.0f;
            int topPadding = (int) (scale * 120);
            ImageView img = new ImageView(this);
            // Looks the drawable up by name at runtime. Any exception here, including a missing
            // resource, shows the low-storage message instead of the image.
            int resId = getResources().getIdentifier("intro_background", "drawable", getPackageName());
            img.setImageDrawable(getResources().getDrawable(resId));

            img.setLayoutParams(new ViewGroup.LayoutParams(MCViewManager.displayWidth, MCViewManager.displayHeight));
            img.setPadding(0, topPadding, 0, MCViewManager.displayHeight - (int) (200 * scale) - topPadding);
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            img.setBackgroundColor(Color.WHITE);
            mainLayout.addView(img);
        } catch (Exception e) {
            displayLowStorageMessage();
        }
    }

    /**
     * Returns total RAM in MB, or -1 below API 16 when /proc/meminfo yields no value.
     */
    public static long getTotalRAM() {
        // Get the total ram in MB.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            RandomAccessFile reader = null;
            String load = null;
            long totalRam = 0;
            try {
                reader = new RandomAccessFile("/proc/meminfo", "r");
                load = reader.readLine();

                // The first line looks like "MemTotal: 2048000 kB". Splitting on runs of spaces
                // makes field 1 the size in kB, and 2048000 / 1024 gives 2000 MB.
                String[] fields = load.split("[ ]+");
                load = fields[1];
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (load != null && !load.isEmpty()) {
                totalRam = Long.parseLong(load);
                totalRam /= 1024;
            } else {
                totalRam = -1;
            }
            return totalRam;
        } else {
            ActivityManager actManager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            // totalMem is in bytes, so two divisions by 1024 give MB; for example, 3221225472
            // bytes gives 3072.
            return (memInfo.totalMem / 1024 / 1024);
        }
    }
    
    public static boolean canRunTestLoop() {
        return mIsTestLoop;
    }

    public static int testLoopInstance() {
        return mTestLoopInstance;
    }

    public static void closeAppForTest() {
        // Finishes the activity only in test-loop mode; otherwise it does nothing.
        if (mIsTestLoop) instance.finish();
    }

    /**
     * Returns false below API 19 or when no activity is current.
     */
    public static boolean isLowRamDevice()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Activity curActivity = Velsavio.getActivity();
            if (curActivity != null) {
                ActivityManager actManager = (ActivityManager) curActivity.getSystemService(Context.ACTIVITY_SERVICE);
                return actManager.isLowRamDevice();
            }
        }
        return false;
    }

    /**
     * Returns the feature module names that SplitInstallManager reports as installed, or an empty
     * array when it reports none or no activity is current.
     */
    public static String [] getInstalledModules()   {
        Activity curActivity = Velsavio.getActivity();
        if (curActivity != null) {
            SplitInstallManager manager = SplitInstallManagerFactory.create(curActivity);
            Set<String> installedModules = manager.getInstalledModules();
            if (installedModules != null && installedModules.size() > 0)    {
                return installedModules.toArray(new String [installedModules.size()]);
            }
        }
        return new String [0];
    }
}
