/*
 * Connects the Tapjoy SDK on a new background thread and forwards the activity's start and stop to
 * Tapjoy through a listener registered with the activity. Static fields hold the activity, the
 * listener and a user ID. An ID set before connection is applied once the connection succeeds. One
 * of the init paths must run before connect, ShowPlacement or the lifecycle callbacks, because
 * they all use the stored activity. ShowPlacement either shows ready content at once or requests
 * it, and reports shown content to native code on the GL thread.
 */
package com.velsavio.tapjoy;

import android.util.Log;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapJoyManager extends AbstractActivityListener {
    /**
     * Set by either init; every Tapjoy call here passes it, so it must be non-null before they
     * run.
     */
    private static VelsavioAndroidActivity MCActivity;
    private static TapJoyManager mTapJoyManager;
    /**
     * Null means no ID has been set; otherwise onConnectSuccess applies it after a late
     * connection.
     */
    private static String mUserID = null;
    public static void init (final VelsavioAndroidActivity context, final String sdkKey){
        MCActivity = context;

        mTapJoyManager = new TapJoyManager();
        MCActivity.addListener(mTapJoyManager);
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                connect(sdkKey);
            }
        });
        th.start();

    }

    /**
     * Only stores the activity; StartTapjoy must follow to register the listener and start the
     * connection.
     */
    public static void init (final VelsavioAndroidActivity context){
        MCActivity = context;
    }

    public static void StartTapjoy(final String sdkKey) {
        Log.i("TapJoyManager", "Tapjoy starting with " + sdkKey);
        // A null or empty key does nothing: no listener is added and no thread is started.
        if (null != sdkKey && !sdkKey.isEmpty()) {
            mTapJoyManager = new TapJoyManager();

            MCActivity.addListener(mTapJoyManager);

            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    connect(sdkKey);
                }
            });
            th.start();
        }
    }

    public static void connect(String sdkKey) {

        // No connect flags are set; the table is passed empty.
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        Tapjoy.connect(MCActivity, sdkKey, connectFlags, new TJConnectListener() {

            public void onConnectSuccess() {
                // Applies an ID that SetUserID stored while Tapjoy was not yet connected.
                if (null != mUserID) {
                    Tapjoy.setUserID(mUserID);
                }
            }
            public void onConnectFailure() { }
        });
    }

    @Override
    public void onStart(){
        super.onStart();
        Tapjoy.onActivityStart(MCActivity);
    }

    @Override
    public void onStop(){
        // Tapjoy stops before the superclass does, the reverse of onStart's order.
        Tapjoy.onActivityStop(MCActivity);
        super.onStop();
    }

    public static void SetUserID(String userID) {
        mUserID = userID;
        // While not connected the ID is only stored, and onConnectSuccess applies it later.
        if (Tapjoy.isConnected()) {
            Tapjoy.setUserID(userID);
        }
    }

    public static void ShowPlacement(String placementID) {
        // When Tapjoy is not connected this returns without creating a placement, so no callback
        // reaches native code.
        if (Tapjoy.isConnected()) {
            // Each placement has its own flag, set only when content has to be requested.
            // onContentReady then shows it only for that request, not for content that was
            // already shown directly.
            final AtomicBoolean requestedPlacement = new AtomicBoolean(false);
            TJPlacement placement = new TJPlacement(MCActivity, placementID, new TJPlacementListener() {
                @Override
                public void onRequestSuccess(TJPlacement tjPlacement) {

                }

                @Override
                public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {

                }

                @Override
                public void onContentReady(TJPlacement tjPlacement) {
                    if (requestedPlacement.get()) {
                        tjPlacement.showContent();
                    }
                }

                @Override
                public void onContentShow(TJPlacement tjPlacement) {
                    // The native callback is queued to the GL thread rather than called on the
                    // thread that delivers this event.
                    MCActivity.queueEvent(ThreadingContext.GlThread, new Runnable() {
                        @Override
                        public void run() {
                            TapJoyOfferCallback(true, "Success");
                        }
                    });
                }

                @Override
                public void onContentDismiss(TJPlacement tjPlacement) {

                }

                @Override
                public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

                }

                @Override
                public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

                }
            });

            if (placement.isContentReady()) {
                placement.showContent();
            } else {
                requestedPlacement.set(true);
                placement.requestContent();
            }
        }
    }

    /**
     * Native method; the only call here passes true and "Success" when content is shown.
     */
    public static native void TapJoyOfferCallback(boolean aSuccess, String aInfo);
}
