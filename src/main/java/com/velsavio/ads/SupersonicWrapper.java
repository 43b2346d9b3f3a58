/*
 * Drives the Supersonic offerwall: init sets up the activity listener and the shared SDK instance
 * on the Android UI thread, and the other methods queue their SDK calls on that same thread. Calls
 * that use the supersonic field rely on init having queued its setup task earlier; the two config
 * setters go through SupersonicConfig and need no instance.
 */
package com.velsavio.ads;

import android.os.Build;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.Map;

public class SupersonicWrapper {

    /**
     * Single proxy registered as the SDK's offerwall listener.
     */
    private static final SupersonicListenerProxy listenerProxy = new SupersonicListenerProxy();
    /**
     * Volatile because it is written on the UI thread but read by isOfferwallAvailable on the
     * caller's thread.
     */
    private static volatile Supersonic supersonic;
    private static boolean initialized = false;

    public static synchronized boolean init() {
        boolean result = true;
        // Below Honeycomb (API 11) init reports failure and queues nothing, so initOfferwall
        // returns false there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            result = false;
        } else if (!initialized) {
            // Set before the setup task runs, so repeat calls return true at once without queuing
            // a second listener.
            initialized = true;

            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    SupersonicActivityListener listener = new SupersonicActivityListener();
                    Velsavio.addListener(listener);
                    listener.onResume();
                    supersonic = SupersonicFactory.getInstance();
                    supersonic.setOfferwallListener(listenerProxy);
                }
            });
        }

        return result;
    }

    public static boolean initOfferwall(final String appKey, final String userId) {
        if (!init()) {
            return false;
        }

        // Uses supersonic, which init's earlier-queued setup task assigns.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                supersonic.initOfferwall(Velsavio.getActivity(), appKey, userId);
            }
        });

        return true;
    }

    public static void setOfferwallCustomParams(final Map<String, String> customParams) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                SupersonicConfig.getConfigObj().setOfferwallCustomParams(customParams);
            }
        });
    }

    public static void setClientSideCallbacks(final boolean status) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                SupersonicConfig.getConfigObj().setClientSideCallbacks(status);
            }
        });
    }

    public static void showOfferwall(final String placementName) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                // A null or empty placement name falls back to the SDK's no-argument
                // showOfferwall.
                if (placementName != null && !placementName.isEmpty()) {
                    supersonic.showOfferwall(placementName);
                } else {
                    supersonic.showOfferwall();
                }
            }
        });
    }

    public static boolean isOfferwallAvailable() {
        // Runs on the caller's thread and reads supersonic directly. Until init()'s queued setup
        // has run, no offerwall is available.
        return supersonic != null && supersonic.isOfferwallAvailable();
    }

    public static void getOfferwallCredits() {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                // Like showOfferwall, this assumes init has already been called; nothing here
                // calls it.
                supersonic.getOfferwallCredits();
            }
        });
    }
}
