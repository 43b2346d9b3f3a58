package com.velsavio.scriptsystem;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.platform.MCViewManager;

import java.util.UUID;
import java.util.concurrent.Semaphore;

public class ScriptSystem
{
    private static String globalID = null;

    /**
     * Gets the current global ID if exists, creates a new one otherwise.
     *
     * @return Current global ID
     */
    public static String createGlobalIdLabel()
    {
        // Only the first call creates an ID and adds its label. Later calls return the same ID,
        // and the class lock keeps concurrent first calls from adding two labels. The lock is not
        // held while the label is waited for, so the UI thread that adds it can still call in.
        synchronized(ScriptSystem.class)
        {
            if(globalID != null)
            {
                return globalID;
            }
            generateGlobalId();
        }
        addGlobalIdLabel();

        return globalID;
    }

    /**
     * Generates a new global ID and stores it in <code>globalID</code> variable
     *
     * @return A new random ID
     */
    public static String generateGlobalId()
    {
        globalID = UUID.randomUUID().toString();
        return globalID;
    }

    /**
     * Adds the global ID label to the main layout of the app.
     */
    private static void addGlobalIdLabel()
    {
        // Starting with zero permits makes acquire block until the runnable has added the label.
        final Semaphore semaphore = new Semaphore(0);

        //add the label to the main layout
        Runnable showIdRunnable = new Runnable() {
            @Override
            public void run() {
                final TextView label = new TextView(Velsavio.getActivity());

                label.setText(globalID);
                label.setLayoutParams(new ViewGroup.LayoutParams(MCViewManager.displayWidth,
                        MCViewManager.displayHeight));

                MCViewManager.getMainLayout().addView(label);

                semaphore.release();
            }
        };

        // On the main thread the runnable runs directly, because queuing it there and then waiting
        // would block the thread that has to run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showIdRunnable.run();
        } else {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, showIdRunnable);
        }

        //wait for the view to be put on screen
        try {
            // If interrupted, this returns before the label is added.
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
