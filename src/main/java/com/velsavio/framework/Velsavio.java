package com.velsavio.framework;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the running game activity, its pause/resume listeners and the game's threads.
 */
public class Velsavio {
    private static Activity activity;
    // Listeners may register before the activity exists, e.g. from a static initializer.
    private static final List<AbstractActivityListener> listeners = new CopyOnWriteArrayList<>();
    private static Handler mainHandler;
    private static Handler uiHandler;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity gameActivity) {
        activity = gameActivity;
    }

    public static void addListener(AbstractActivityListener listener) {
        listeners.add(listener);
    }

    public static void onPause() {
        for (AbstractActivityListener listener : listeners) {
            listener.onPause();
        }
    }

    public static void onResume() {
        for (AbstractActivityListener listener : listeners) {
            listener.onResume();
        }
    }

    /**
     * AndroidUi runs the runnable on the main looper. Main runs it on the game's thread, which is
     * started on first use.
     */
    public static synchronized void queueEvent(ThreadingContext context, Runnable runnable) {
        if (context == ThreadingContext.AndroidUi) {
            if (uiHandler == null) {
                uiHandler = new Handler(Looper.getMainLooper());
            }
            uiHandler.post(runnable);
        } else {
            if (mainHandler == null) {
                HandlerThread thread = new HandlerThread("Main");
                thread.start();
                mainHandler = new Handler(thread.getLooper());
            }
            mainHandler.post(runnable);
        }
    }
}
