/*
 * Checks that Support's device-audio query and lifecycle callbacks reach the engine log in the
 * expected form. It also checks that its reflection helpers return null, instead of throwing, when
 * a field or method does not exist.
 */
package com.velsavio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.velsavio.Game;
import com.velsavio.hockeystars.HockeyStarsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void deviceSoundInfoReachesTheEngine() throws Exception {
        HockeyStarsActivity game = Game.launch();
        // The feature is set after launch and before the query reads it.
        shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY, true);

        Support.getDeviceSoundInfo();
        // The first argument follows the low-latency feature set just above.
        assertTrue(Game.engineCalls().contains("nativeSetAudioDeviceInfo(true, 44100, 192)"));
    }

    @Test
    public void pauseAndResumeReachTheEngine() throws Exception {
        ActivityController<HockeyStarsActivity> game = Game.launch(Game.launcherIntent());
        // Registered after launch, so only the pause and resume below go through these callbacks.
        Support.registerEventCallbacks();

        game.pause().resume();
        List<String> calls = Game.engineCalls();
        // The last two engine calls must be pause, then resume, in that order.
        assertEquals("nativeOnPause()", calls.get(calls.size() - 2));
        assertEquals("nativeOnResume()", calls.get(calls.size() - 1));
    }

    @Test
    public void reflectionHelpersAnswerNullForWhatIsMissing() {
        assertEquals(35, Support.getSDKVersion());
        assertEquals(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE,
                Support.getConstantValue(AudioManager.class, "PROPERTY_OUTPUT_SAMPLE_RATE"));
        // A missing field or method yields null.
        assertNull(Support.getConstantValue(AudioManager.class, "NO_SUCH_FIELD"));
        assertNull(Support.invokeInstanceMethod("text", "noSuchMethod", new Class[0], new Object[0]));
        // A found method is invoked on the target, and its result is returned.
        assertEquals("TEXT", Support.invokeInstanceMethod("text", "toUpperCase", new Class[0], new Object[0]));
    }
}
