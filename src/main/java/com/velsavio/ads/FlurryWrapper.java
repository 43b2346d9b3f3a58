/*
 * Initializes the Flurry agent with an API key and starts sessions, running both on the Android UI
 * thread through Velsavio's event queue.
 */
package com.velsavio.ads;

import com.flurry.android.FlurryAgent;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class FlurryWrapper {

    private static boolean initialized = false;

    public static synchronized void init(final String apikey) {
        // Only a successful init sets the flag, so calls made before the first queued task runs
        // each queue another task.
        if (initialized) {
            return;
        }
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                // Rechecked on the UI thread so queued duplicates are skipped once one init has
                // succeeded; a thrown RuntimeException leaves the flag false, so the next init
                // retries.
                if (!initialized) {
                    try {
                        FlurryAgent.init(Velsavio.getActivity(), apikey);
                        initialized = true;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void onStartSession(final String apikey) {
        // Ensures an init attempt is made before every session start: init queues its task on the
        // same thread ahead of the session start.
        init(apikey);
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                try {
                    FlurryAgent.onStartSession(Velsavio.getActivity());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
