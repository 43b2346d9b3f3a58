/*
 * Test helpers that start the game activity through Robolectric with the launcher's intent, wait
 * for the game's Main thread to drain, and read back the log lines written under a tag.
 */
package com.velsavio;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;
import com.velsavio.hockeystars.HockeyStarsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the game as the launcher does and reads what the engine stand-in was told. */
public final class Game {
    private Game() {
    }

    public static Intent launcherIntent() {
        // Resolves the launcher's intent for the package, so launch() starts the game the same way
        // a tap on its icon does.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velsavio.hockeystars");
    }

    public static ActivityController<HockeyStarsActivity> launch(Intent intent) {
        // setup drives create, start, post-create, resume and visible in order.
        return Robolectric.buildActivity(HockeyStarsActivity.class, intent).setup();
    }

    public static HockeyStarsActivity launch() {
        return launch(launcherIntent()).get();
    }

    /** Waits until the game's Main thread has run all that was queued on it so far. */
    public static void waitForMainThread() throws InterruptedException {
        // The Main handler runs its queue in order on one thread, so the latch counts down only
        // after everything queued before it. If that takes more than five seconds, the test fails.
        CountDownLatch done = new CountDownLatch(1);
        Velsavio.queueEvent(ThreadingContext.Main, done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    public static List<String> engineCalls() throws InterruptedException {
        // Waiting first lets engine calls that were queued on the Main thread reach the log.
        waitForMainThread();
        return messages("engine");
    }

    public static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
