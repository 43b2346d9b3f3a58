/*
 * Keeps a static registry of MediaPlayer objects keyed by integer ids, so native code can load
 * sounds and then control them by id. load registers a new player under the next id and prepares
 * it asynchronously. The outcome goes back through nativeOnSoundLoaded, with the id on success or
 * -1 on failure. The control methods look the player up under the map lock, then act on it outside
 * the lock and log any exception. A listener added once in init pauses the players that are
 * playing when the activity pauses and restarts them when it resumes.
 */
package com.velsavio.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

import com.velsavio.filesystem.FileManager;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaPlayerWrapper {
    private static final String TAG = MediaPlayerWrapper.class.getSimpleName();

    /**
     * put, get and remove synchronize on this map, and so does the pause/resume listener below
     * while it goes through the players.
     */
    private static final Map<Integer, MediaPlayer> mediaPlayers = new HashMap<>();
    /**
     * Last id handed out. load pre-increments it under the map lock, so the first sound gets 1 and
     * each later load gets a larger id, which leaves -1 free to signal failure.
     */
    private static int mediaPlayerLastId = 0;
    /**
     * Guards init against adding a second pause/resume listener. The static block already calls
     * init once when the class loads, so a later explicit call only logs an error.
     */
    private static boolean initialized = false;
    
    static {
        init();
    }
    
    public static void init() {
        if (initialized) {
            Log.e(TAG, "Already initialized!");
            return;
        }
        initialized = true;
        
        Velsavio.addListener(new AbstractActivityListener() {
            // Holds only the players that were playing at pause time. onResume restarts those that
            // are still loaded and leaves alone any the game had paused itself.
            private List<MediaPlayer> toResume = new ArrayList<>();
            
            @Override
            public void onPause() {
                synchronized (mediaPlayers) {
                    for (MediaPlayer mp: mediaPlayers.values()) {
                        if (mp.isPlaying()) {
                            toResume.add(mp);
                            mp.pause();
                        }
                    }
                }
            }
            
            @Override
            public void onResume() {
                synchronized (mediaPlayers) {
                    for (MediaPlayer mp: toResume) {
                        if (mediaPlayers.containsValue(mp)) {
                            mp.start();
                        }
                    }
                }
                toResume.clear();
            }
        });
    }
    
    /**
     * Starts an asynchronous load and returns at once. The result reaches native code later
     * through nativeOnSoundLoaded. The player is registered first, so the id is valid inside the
     * callbacks and unload can find the player on every failure path.
     */
    public static void load(final int storageType, final String relativePath) {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        final int id;
        synchronized (mediaPlayers) {
            id = ++mediaPlayerLastId;
            mediaPlayers.put(id, mediaPlayer);
        }

        // Audio attributes are set only on API 21 and later; older devices keep the player's
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA).build();
            mediaPlayer.setAudioAttributes(audioAttributes);
        }
        
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Both listeners are removed once preparation succeeds. After that, a later
                // playback error no longer unloads the sound or reports a failed load for an id
                // already reported as loaded.
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnErrorListener(null);
                nativeOnSoundLoaded(storageType, relativePath, id, true);
            }
        });
        
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A preparation error releases the player and removes its id before native code is
                // told the load failed with id -1.
                unload(id);
                nativeOnSoundLoaded(storageType, relativePath, -1, false);
                Log.e(TAG, "onError: Error (" + what + "," + extra + ") when loading the sound: " + id + " path: " + relativePath);
                return false;
            }
        });

        // Stays false if opening the descriptor, setDataSource or prepareAsync throws. Only in
        // that case is the failure handled here, synchronously, instead of by the error listener.
        boolean initSucceeded = false;

        // The player keeps its own copy of the descriptor, so this one is closed once the source
        // is set.
        try (AssetFileDescriptor afd = FileManager.getAssetFileDescriptor(storageType, relativePath)) {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepareAsync();
            initSucceeded = true;
        } catch (Exception ex) {
            Log.e(TAG, "Loading sound caught an exception for path: " + relativePath + " - " + ex.getMessage(), ex);
        }

        if (!initSucceeded) {
            unload(id);
            nativeOnSoundLoaded(storageType, relativePath, -1, false);
        }
    }
    
    /**
     * Removes the id under the lock, then releases the player outside it. For an unknown or
     * already unloaded id, remove gives null, the first call throws NullPointerException, and the
     * catch only logs it.
     */
    public static void unload(int soundId) {
        MediaPlayer mediaPlayer;
        synchronized (mediaPlayers) {
            mediaPlayer = mediaPlayers.remove(soundId);
        }
        try {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.release();
        } catch (Exception ex) {
            Log.e(TAG, "Exception caught when unloading sound: " + soundId, ex);
        }
    }
    
    /**
     * Each control method below follows the same pattern: look up the player under the lock, call
     * it outside the lock, and log any exception instead of passing it to the caller. That
     * includes the NullPointerException from an unknown id.
     */
    public static void start(int soundId) {
        MediaPlayer mediaPlayer;
        synchronized (mediaPlayers) {
            mediaPlayer = mediaPlayers.get(soundId);
        }
        try {
            mediaPlayer.start();
        } catch (Exception ex) {
            Log.e(TAG, "Exception caught sound: " + soundId, ex);
        }
    }
    
    public static void pause(int soundId) {
        MediaPlayer mediaPlayer;
        synchronized (mediaPlayers) {
            mediaPlayer = mediaPlayers.get(soundId);
        }
        try {
            mediaPlayer.pause();
        } catch (Exception ex) {
            Log.e(TAG, "Exception caught sound: " + soundId, ex);
        }
    }
    
    /**
     * Same call as start: MediaPlayer.start resumes a paused player from its current position.
     */
    public static void resume(int soundId) {
        MediaPlayer mediaPlayer;
        synchronized (mediaPlayers) {
            mediaPlayer = mediaPlayers.get(soundId);
        }
        try {
            mediaPlayer.start();
        } catch (Exception ex) {
            Log.e(TAG, "Exception caught sound: " + soundId, ex);
        }
    }
    
    /**
     * With pause set, playback stops before the seek, so the player waits at msec until it is
     * started again. Without it, a playing sound continues from msec.
     */
    public static void seek(int soundId, int msec, boolean pause) {
        MediaPlayer mediaPlayer;
        synchronized (mediaPlayers) {
            mediaPlayer = mediaPlayers.get(soundId);
        }
        try {
            if (pause) {
                mediaPlayer.pause();
            }
            mediaPlayer.seekTo(msec);
        } catch (Exception ex) {
            Log.e(TAG, "Exception caught sound: " + soundId, ex);
        }
    }
    
    public static void setVolume(int soundId, float leftVolume, float rightVolume) {
        MediaPlayer mediaPlayer;
        synchronized (mediaPlayers) {
            mediaPlayer = mediaPlayers.get(soundId);
        }
        try {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        } catch (Exception ex) {
            Log.e(TAG, "Exception caught sound: " + soundId, ex);
        }
    }
    
    public static void setLooping(int soundId, boolean loop) {
        MediaPlayer mediaPlayer;
        synchronized (mediaPlayers) {
            mediaPlayer = mediaPlayers.get(soundId);
        }
        try {
            mediaPlayer.setLooping(loop);
        } catch (Exception ex) {
            Log.e(TAG, "Exception caught sound: " + soundId, ex);
        }
    }

    /**
     * Applied only on API 23 and later; on older devices the call does nothing. The mute fallback
     * mode makes the player output silence rather than fail when it cannot render the requested
     * pitch or speed.
     */
    public static void setPlaybackParams(int soundId, float pitch, float speed) {
        MediaPlayer mediaPlayer;
        synchronized (mediaPlayers) {
            mediaPlayer = mediaPlayers.get(soundId);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlaybackParams playbackParams = new PlaybackParams();
                playbackParams.setAudioFallbackMode(PlaybackParams.AUDIO_FALLBACK_MODE_MUTE);
                playbackParams.setPitch(pitch);
                playbackParams.setSpeed(speed);
                mediaPlayer.setPlaybackParams(playbackParams);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception caught sound: " + soundId, ex);
        }
    }
    
    /**
     * Receives each load outcome from one of three places: the prepared callback, the error
     * callback, or the synchronous failure path in load.
     */
    private static native void nativeOnSoundLoaded(int storageType, String relativePath, int soundId, boolean success);
}
