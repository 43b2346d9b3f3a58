/*
 * On the first init call only, an AdColony resume/pause listener is registered on the Android UI
 * thread and immediately sent a resume.
 */
package com.velsavio.ads;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class AdColonyWrapper {

    private static boolean initialized = false;

    /**
     * Always returns true; the flag is set before the task runs, so later calls queue nothing.
     */
    public static synchronized boolean init()  {
        if (!initialized) {
            initialized = true;
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    AdColonyActivityListener listener = new AdColonyActivityListener();
                    Velsavio.addListener(listener);
                    listener.onResume();
                }
            });
        }
        
        return true;
    }
}
