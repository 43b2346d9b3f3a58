/*
 * Checks that createGlobalIdLabel hands out one UUID and adds exactly one TextView showing it to
 * the main layout, whether it is called from the UI thread or from other threads. Each test first
 * clears the static globalID by reflection, since otherwise it would carry over from an earlier
 * test.
 */
package com.velsavio.scriptsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavio.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ScriptSystemTest {

    @Test
    public void firstCallAddsOneLabelAndLaterCallsReuseIt() {
        ReflectionHelpers.setStaticField(ScriptSystem.class, "globalID", null);
        RelativeLayout layout = Game.launch().getMainLayout();
        int views = layout.getChildCount();

        String id = ScriptSystem.createGlobalIdLabel();
        // Round-tripping through UUID.fromString checks that the id is a UUID in canonical
        // lower-case form.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(views + 1, layout.getChildCount());
        assertEquals(id, ((TextView) layout.getChildAt(views)).getText().toString());
        assertEquals(id, ScriptSystem.createGlobalIdLabel());
        assertEquals(views + 1, layout.getChildCount());
    }

    @Test
    public void callFromAnotherThreadWaitsForTheLabel() throws Exception {
        ReflectionHelpers.setStaticField(ScriptSystem.class, "globalID", null);
        RelativeLayout layout = Game.launch().getMainLayout();
        int views = layout.getChildCount();
        AtomicReference<String> id = new AtomicReference<>();
        AtomicInteger viewsOnReturn = new AtomicInteger();

        Thread caller = new Thread(() -> {
            id.set(ScriptSystem.createGlobalIdLabel());
            viewsOnReturn.set(layout.getChildCount());
        });
        caller.start();
        // Spins until the caller has queued work on the main looper, which Robolectric runs only
        // when the test thread idles it.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(1);
        }
        // Another thread, then the UI thread, ask too while the caller waits for the label that the
        // UI thread adds.
        Thread other = new Thread(ScriptSystem::createGlobalIdLabel);
        other.start();
        other.join(2000);
        assertFalse(other.isAlive());
        String fromUi = ScriptSystem.createGlobalIdLabel();
        // Runs queued main-thread tasks in rounds, up to about 5 seconds, so the caller's label
        // task runs and the caller can return.
        for (int i = 0; i < 500 && caller.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            caller.join(10);
        }
        // The caller returns only once its label is in the layout, and every caller gets the same
        // id.
        assertEquals(views + 1, viewsOnReturn.get());
        assertEquals(id.get(), fromUi);
        assertTrue(((TextView) layout.getChildAt(views)).getText().toString().equals(id.get()));
    }
}
