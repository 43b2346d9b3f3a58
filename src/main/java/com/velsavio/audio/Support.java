/*
 * Passes audio device facts and activity lifecycle events to native code. registerEventCallbacks
 * forwards pause and resume. getDeviceSoundInfo gathers low-latency support, the output sample
 * rate and the buffer size, and hands them to nativeSetAudioDeviceInfo. Two reflection helpers
 * read AudioManager constants and call getProperty by name; each logs and returns null on failure,
 * and getDeviceSoundInfo then falls back to its defaults.
 */
package com.velsavio.audio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Support {
    private static final String TAG = Support.class.getSimpleName();

    /**
     * onPause calls native code directly on the thread that delivers the event. onResume instead
     * queues its native call on the Main threading context.
     */
    public static void registerEventCallbacks() {
        Velsavio.addListener(new AbstractActivityListener() {
            @Override
            public void onPause() {
                nativeOnPause();
            }

            @Override
            public void onResume() {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        nativeOnResume();
                    }
                });
            }
        });
    }

    /**
     * Reads a field by name with f.get(null), which works only for static fields. Because of the
     * unchecked cast, a wrong T fails only where the caller uses the result.
     */
    public static <T> T getConstantValue(Class clazz, String name) {
        T ret = null;
        try {
            Field f = clazz.getDeclaredField(name);
            ret = (T) f.get(null);
        } catch (NoSuchFieldException e) {
            Log.e("error", "can not find " + name + " in " + clazz.getName());
        } catch (IllegalAccessException e) {
            Log.e("error", name + " is not accessible");
        } catch (IllegalArgumentException e) {
            Log.e("error", "arguments error when get " + name);
        } catch (Exception e) {
            Log.e("error", "can not get constant" + name);
        }

        return ret;
    }

    /**
     * Looks the method up with getMethod, so it must be public, though it may be inherited. The
     * types in classes must match its declared parameter types exactly.
     */
    public static <T> T invokeInstanceMethod(Object obj, String methodName, Class[] classes, Object[] args) {
        T ret = null;
        Class<?> clazz = obj.getClass();
        try {
            Method method = clazz.getMethod(methodName, classes);
            ret = (T) method.invoke(obj, args);

        } catch (NoSuchMethodException e) {
            Log.e("error", "can not find " + methodName + " in " + clazz.getName());
        } catch (IllegalAccessException e) {
            Log.e("error", methodName + " is not accessible");
        } catch (IllegalArgumentException e) {
            Log.e("error", "arguments are error when invoking " + methodName);
        } catch (InvocationTargetException e) {
            Log.e("error", "an exception was thrown by the invoked method when invoking " + methodName);
        }
        return ret;
    }

    public static void getDeviceSoundInfo() {
        Activity activity = Velsavio.getActivity();

        boolean isSupportLowLatency = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
        // Defaults kept below API 17. When parsing fails, any value not yet parsed keeps its
        // default: for example, a parsed 48000 with an unparsable buffer size gives 48000 and 192.
        int sampleRate = 44100;
        int framesPerBuffer = 192;
        Log.d(TAG, "isSupportLowLatency:" + isSupportLowLatency);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            String sampleRateStr = invokeInstanceMethod(audioManager, "getProperty", new Class[]{String.class},
                    new Object[]{getConstantValue(AudioManager.class, "PROPERTY_OUTPUT_SAMPLE_RATE")});
            String framesPerBufferStr = invokeInstanceMethod(audioManager, "getProperty", new Class[]{String.class},
                    new Object[]{getConstantValue(AudioManager.class, "PROPERTY_OUTPUT_FRAMES_PER_BUFFER")});

            // Integer.parseInt also throws NumberFormatException for null, so a failed reflective
            // lookup lands in the catch too. Strings such as "48000" and "240" replace the
            // defaults.
            try {
                sampleRate = Integer.parseInt(sampleRateStr);
                framesPerBuffer = Integer.parseInt(framesPerBufferStr);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parseInt failed", e);
            }

            Log.d(TAG, "sampleRate: " + sampleRate + ", framesPerBuffer: " + framesPerBuffer);
        } else {
            Log.d(TAG, "android version is lower than 17");
        }

        nativeSetAudioDeviceInfo(isSupportLowLatency, sampleRate, framesPerBuffer);
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    private static native void nativeSetAudioDeviceInfo(boolean isSupportLowLatency, int sampleRate, int framesPerBuffer);
    private static native void nativeOnPause();
    private static native void nativeOnResume();
}
