/*
 * Launches the game activity under Robolectric and checks what start-up does: the engine and its
 * push token, the intro view, keyboard flags, attribution calls and clearing of old content on a
 * first launch. It also covers the low-memory dialog, the test-loop intent, device queries and the
 * Main game thread. Results are read from the log lines of the engine, the attribution service and
 * cocojava, and from the activity's views and window.
 */
package com.velsavio.hockeystars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velsavio.Game;
import com.velsavio.input.MCKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HockeyStarsActivityTest {

    @Test
    public void launchLoadsTheEngineAndShowsTheIntro() throws Exception {
        // The deep-link URI on the launch intent must reach Adjust right after its start message.
        Intent intent = Game.launcherIntent().setData(Uri.parse("hockeystars://invite/42"));
        HockeyStarsActivity activity = Game.launch(intent).get();

        // A native call reaches the engine only once its library is loaded.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(Game.engineCalls().contains("nativeOnPushTokenReceived(" + token + ")"));
        RelativeLayout mainLayout = activity.getMainLayout();
        // There are two children: first a view of a class nested in HockeyStarsActivity, then the
        // intro image from the default view.
        assertEquals(2, mainLayout.getChildCount());
        assertEquals(HockeyStarsActivity.class, mainLayout.getChildAt(0).getClass().getEnclosingClass());
        ImageView intro = (ImageView) mainLayout.getChildAt(1);
        assertEquals(R.drawable.intro_background, shadowOf(intro.getDrawable()).getCreatedFromResId());
        // Keep-screen-on is checked as one bit of the window flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(MCKeyboard.mSHOW_KEYBOARD_INPUT);
        assertTrue(MCKeyboard.mKEYBOARD_INPUT_SINGLE_LINE);
        assertFalse(MCKeyboard.mKEYBOARD_FULLSCREEN);
        assertEquals("started with token YOUR_ADJUST_APP_TOKEN in production", Game.messages("Adjust").get(0));
        assertEquals("deep link hockeystars://invite/42", Game.messages("Adjust").get(1));
    }

    @Test
    public void firstLaunchClearsOldContentButKeepsUserDefaultsAndSameVersionKeepsAll() throws Exception {
        // Contents/Resources under the files folder is prefilled with a plain file, the user
        // defaults plist and a nested directory.
        File contents = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Contents/Resources");
        File old = new File(contents, "old.pak");
        File userDefaults = new File(contents, "NSUserDefaults.plist");
        File nested = new File(contents, "levels/level1.dat");
        nested.getParentFile().mkdirs();
        assertTrue(old.createNewFile() && userDefaults.createNewFile() && nested.createNewFile());

        // No APP_VERSION_NUMBER is stored yet, so this launch clears the folder except
        // NSUserDefaults.plist and saves the version "1.0".
        HockeyStarsActivity activity = Game.launch();
        // The clearing runs on the Main thread and must finish before the files are checked.
        Game.waitForMainThread();
        assertFalse(old.exists());
        assertFalse(nested.getParentFile().exists());
        assertTrue(userDefaults.exists());
        assertEquals("1.0", activity.SharedPreferences_getString("APP_VERSION_NUMBER"));

        // With the stored version equal to the app's, a second launch leaves the recreated file in
        // place.
        assertTrue(old.createNewFile());
        Game.launch();
        Game.waitForMainThread();
        assertTrue(old.exists());
    }

    @Test
    public void lowRamWarningShowsOnlyBelow512Mb() {
        // 256 MB shows the dialog, while 0 and 512, at the limit, show none.
        for (long megabytes : new long[] {256, 0, 512}) {
            // Reset so that a dialog from the previous round is not taken for this one.
            ShadowAlertDialog.reset();
            setTotalRam(megabytes);
            Game.launch();

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (megabytes == 256) {
                assertEquals("Low memory", shadowOf(dialog).getTitle().toString());
                assertTrue(shadowOf(dialog).getMessage().toString().contains("less than 512 MB"));
            } else {
                assertNull(dialog);
            }
        }
    }

    @Test
    public void testLoopLaunchRunsTheScenarioAndCloses() {
        HockeyStarsActivity plain = Game.launch();
        // A launcher start is not a test loop, and closing for a test leaves that activity
        // running.
        assertFalse(HockeyStarsActivity.canRunTestLoop());
        HockeyStarsActivity.closeAppForTest();
        assertFalse(plain.isFinishing());

        // The TEST_LOOP action with scenario 3 marks a test-loop start, and setClass aims the
        // intent at the game activity.
        Intent testLoop = new Intent("com.google.intent.action.TEST_LOOP").putExtra("scenario", 3);
        HockeyStarsActivity activity = Game.launch(testLoop.setClass(plain, HockeyStarsActivity.class)).get();
        assertTrue(HockeyStarsActivity.canRunTestLoop());
        assertEquals(3, HockeyStarsActivity.testLoopInstance());
        HockeyStarsActivity.closeAppForTest();
        // In a test loop, closing finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceQueriesAnswerForTheRunningActivity() {
        // 2048 MB set before launch must read back as 2048 from getTotalRAM.
        setTotalRam(2048);
        ActivityController<HockeyStarsActivity> controller = Game.launch(Game.launcherIntent());
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);

        assertEquals(2048, HockeyStarsActivity.getTotalRAM());
        assertTrue(HockeyStarsActivity.isLowRamDevice());
        assertArrayEquals(new String[0], HockeyStarsActivity.getInstalledModules());

        // After destroy, the same queries answer false and an empty array.
        controller.pause().stop().destroy();
        assertFalse(HockeyStarsActivity.isLowRamDevice());
        assertArrayEquals(new String[0], HockeyStarsActivity.getInstalledModules());
    }

    @Test
    public void newIntentPauseAndResumeReachTheAttributionService() {
        ActivityController<HockeyStarsActivity> controller = Game.launch(Game.launcherIntent());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("hockeystars://match/7")));
        controller.pause().resume();

        // Entries 2 to 4 of Adjust's log must be the new deep link, then this pause and resume, in
        // that order.
        assertEquals("deep link hockeystars://match/7", Game.messages("Adjust").get(2));
        assertEquals("paused", Game.messages("Adjust").get(3));
        assertEquals("resumed", Game.messages("Adjust").get(4));
    }

    @Test
    public void queuedEventsRunOnTheGameThread() throws Exception {
        HockeyStarsActivity activity = Game.launch();
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        CountDownLatch ran = new CountDownLatch(1);
        // The one-argument queueEvent must run its runnable on a separate thread named Main, not
        // on the Android main looper's thread.
        activity.queueEvent(() -> {
            ranOn.set(Thread.currentThread());
            ran.countDown();
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertNotEquals(Looper.getMainLooper().getThread(), ranOn.get());
        assertEquals("Main", ranOn.get().getName());

        // The custom event is checked through cocojava's log tag.
        activity.logCustomEvent("goal", "a1b2");
        assertTrue(Game.messages("cocojava").contains("logCustomEvent goal a1b2"));
    }

    private static void setTotalRam(long megabytes) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Converts megabytes to bytes, so 256 gives 268,435,456.
        memoryInfo.totalMem = megabytes * 1024 * 1024;
        // The memory info is set through the ActivityManager of a separate activity that is built
        // but not launched, before the launch that reads it.
        ActivityManager activityManager = (ActivityManager) Robolectric.buildActivity(HockeyStarsActivity.class)
                .get().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setMemoryInfo(memoryInfo);
    }
}
