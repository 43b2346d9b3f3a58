/*
 * Exercises MediaPlayerWrapper against Robolectric's MediaPlayer shadow. Each test launches the
 * game, writes two small sound files into the files folder and loads them, taking each new ID from
 * the nativeOnSoundLoaded log line. The wrapper's static players map is read by reflection to
 * check which player a call acted on. Every loaded ID is unloaded afterwards, so the static state
 * does not carry into the next test.
 */
package com.velsavio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.velsavio.Game;
import com.velsavio.hockeystars.HockeyStarsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerWrapperTest {
    private ActivityController<HockeyStarsActivity> game;
    private final List<Integer> loaded = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        game = Game.launch(Game.launcherIntent());
        // Every data source is reported as 10 seconds long with no preparation delay, so the
        // four-byte files load without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        File sounds = new File(game.get().getFilesDir(), "sounds");
        sounds.mkdirs();
        for (String name : new String[] {"puck.ogg", "crowd.ogg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(sounds, name))) {
                out.write(new byte[] {1, 2, 3, 4});
            }
        }
    }

    @After
    public void unloadSounds() {
        // The wrapper's maps are static, and players left loaded would carry into the next test.
        for (int id : loaded) {
            MediaPlayerWrapper.unload(id);
        }
    }

    private int load(String path) throws Exception {
        MediaPlayerWrapper.load(1, path);
        // Idling runs whatever the load posted to the main looper before the engine log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = Game.engineCalls();
        String last = calls.get(calls.size() - 1);
        // The line reads like nativeOnSoundLoaded(1, sounds/puck.ogg, 3, true). Split on ", ", its
        // third part is the ID, 3 here, or -1 on failure.
        int id = Integer.parseInt(last.split(", ")[2]);
        // Only successful IDs are kept for unloading.
        if (id > 0) {
            loaded.add(id);
        }
        return id;
    }

    /** How many of this process's open file descriptors point at the file. */
    private static int openDescriptors(File file) throws Exception {
        Path target = file.getCanonicalFile().toPath();
        int count = 0;
        // On Linux, each entry of /proc/self/fd is a symlink to what that descriptor has open, so
        // the count shows whether loading left the file open.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            // An entry can close between listing and reading, and such an entry is skipped.
            try {
                if (Files.readSymbolicLink(descriptor.toPath()).equals(target)) {
                    count++;
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        return count;
    }

    private static MediaPlayer player(int id) {
        // mediaPlayers is the wrapper's private static map from ID to player.
        Map<Integer, MediaPlayer> players = ReflectionHelpers.getStaticField(MediaPlayerWrapper.class, "mediaPlayers");
        return players.get(id);
    }

    @Test
    public void soundsLoadWithIdsInOrderAndFailuresReportMinusOne() throws Exception {
        int puck = load("sounds/puck.ogg");
        int crowd = load("sounds/crowd.ogg");
        // IDs start at 1 or above and rise by one for each successful load.
        assertTrue(puck >= 1);
        assertEquals(puck + 1, crowd);
        assertTrue(Game.engineCalls().contains("nativeOnSoundLoaded(1, sounds/crowd.ogg, " + crowd + ", true)"));
        // Once loaded, the sound file must no longer be held open by this process.
        assertEquals(0, openDescriptors(new File(game.get().getFilesDir(), "sounds/crowd.ogg")));

        // A missing file reports -1 and false.
        assertEquals(-1, load("sounds/missing.ogg"));
        assertTrue(Game.engineCalls().contains("nativeOnSoundLoaded(1, sounds/missing.ogg, -1, false)"));
        // A failed load stores no player under the next ID.
        assertEquals(null, player(crowd + 1));

        // First arguments 0 and 7 are both rejected with -1, even for a file that exists.
        MediaPlayerWrapper.load(0, "sounds/puck.ogg");
        MediaPlayerWrapper.load(7, "sounds/puck.ogg");
        List<String> calls = Game.engineCalls();
        assertTrue(calls.contains("nativeOnSoundLoaded(0, sounds/puck.ogg, -1, false)"));
        assertTrue(calls.contains("nativeOnSoundLoaded(7, sounds/puck.ogg, -1, false)"));
    }

    @Test
    public void playbackActsOnThePlayerOfThatId() throws Exception {
        int id = load("sounds/puck.ogg");
        MediaPlayer player = player(id);

        MediaPlayerWrapper.start(id);
        assertTrue(player.isPlaying());
        MediaPlayerWrapper.pause(id);
        assertFalse(player.isPlaying());
        // resume after pause makes the player play again.
        MediaPlayerWrapper.resume(id);
        // A seek with false keeps playing, and one with true leaves the player paused, as the
        // checks after each idle show.
        MediaPlayerWrapper.seek(id, 500, false);
        // The seek finishes through the main looper, so it is idled before position and state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(500, player.getCurrentPosition());
        MediaPlayerWrapper.seek(id, 200, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        assertEquals(200, player.getCurrentPosition());

        MediaPlayerWrapper.setVolume(id, 0.25f, 0.5f);
        assertEquals(0.5f, shadowOf(player).getRightVolume(), 0f);
        MediaPlayerWrapper.setLooping(id, true);
        assertTrue(player.isLooping());
        // A valid call must not produce the wrapper's exception log line for this ID.
        MediaPlayerWrapper.setPlaybackParams(id, 1.5f, 2f);
        assertFalse(Game.messages("MediaPlayerWrapper").contains("Exception caught sound: " + id));

        // An unknown ID is caught inside the wrapper and logged with that ID instead of being
        // thrown.
        MediaPlayerWrapper.start(999);
        assertTrue(Game.messages("MediaPlayerWrapper").contains("Exception caught sound: 999"));

        MediaPlayerWrapper.unload(id);
        // The ID is already unloaded, so it is removed from the list the @After step unloads.
        loaded.clear();
        // END is the shadow's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void activityPauseStopsPlayingSoundsAndResumeRestartsOnlyThose() throws Exception {
        int music = load("sounds/crowd.ogg");
        int effect = load("sounds/puck.ogg");
        MediaPlayerWrapper.start(music);
        MediaPlayerWrapper.start(effect);
        // The music keeps playing, while the effect was started and then paused by the game
        // itself.
        MediaPlayerWrapper.pause(effect);

        // Activity pause stops whatever plays, and resume restarts only what was playing at pause,
        // not the effect the game had paused.
        game.pause();
        assertFalse(player(music).isPlaying());
        game.resume();
        assertTrue(player(music).isPlaying());
        assertFalse(player(effect).isPlaying());

        // Sounds loaded and unloaded on another thread meanwhile leave pause and resume working.
        Thread loader = new Thread(() -> {
            // Each round loads a sound and unloads the newest ID from mediaPlayerLastId, so the
            // wrapper's maps keep changing while this thread pauses and resumes.
            for (int i = 0; i < 300; i++) {
                MediaPlayerWrapper.load(1, "sounds/puck.ogg");
                MediaPlayerWrapper.unload(ReflectionHelpers.<Integer>getStaticField(MediaPlayerWrapper.class, "mediaPlayerLastId"));
            }
        });
        loader.start();
        // Pause and resume run against the loader for its whole run. An exception from the
        // changing maps would fail the test.
        while (loader.isAlive()) {
            game.pause();
            game.resume();
        }

        game.pause();
        // Invalid-state calls on the unloaded player behave as on a device, and resume must still
        // leave the paused effect stopped.
        shadowOf(player(music)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        MediaPlayerWrapper.unload(music);
        game.resume();
        assertFalse(player(effect).isPlaying());
    }
}
