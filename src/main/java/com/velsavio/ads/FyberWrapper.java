/*
 * Wraps a rewarded-video ad SDK so that calls from any thread do their SDK work on the Android UI
 * thread through Velsavio.queueEvent. init starts the SDK once, registers an activity listener and
 * keeps the resulting settings in fyberSettings, which updateUserId later uses.
 * requestRewardedVideo sends requests whose results all arrive at the shared listenerProxy.
 * presentRewardedVideo launches whatever intent is waiting in the package-visible loadedIntent and
 * then clears it, so a present with nothing loaded does nothing.
 */
package com.velsavio.ads;

import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.testsuite.IntegrationAnalyzer;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.Map;

public class FyberWrapper {

    /**
     * Passed to startActivityForResult so the result of the full-screen ad activity can be matched
     * to this launch.
     */
    static final int REQUEST_CODE = 9318;

    /**
     * One proxy is shared by every requester, so results from all requests reach the same
     * listener.
     */
    private static final FyberListenerProxy listenerProxy = new FyberListenerProxy();
    /**
     * Read on the calling thread and again inside the queued runnable, because several init calls
     * can queue work before the first one runs.
     */
    private static boolean initialized = false;
    /**
     * Stays null until a start succeeds; updateUserId dereferences it without a check.
     */
    private static Fyber.Settings fyberSettings = null;
    // Registered once, by the first start attempt; a retry after a failed start reuses it.
    private static FyberActivityListener activityListener = null;

    // Keep a pending ad around for presentation
    static Intent loadedIntent = null;

    /**
     * Only queues the start, so the returned true does not mean the SDK started; if start throws a
     * RuntimeException on the UI thread, initialized stays false and a later init can retry.
     */
    public static synchronized boolean init(final String appID, final String securityToken, final String userID)
    {
        if(!initialized)
        {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
            {
                public void run()
                {
                    // Check again, the event may have been queued more than once
                    if(!initialized)
                    {
                        if(activityListener == null)
                        {
                            activityListener = new FyberActivityListener();
                            Velsavio.addListener(activityListener);
                        }

                        // If we already have an activity, attach to it now:
                        activityListener.onResume();

                        // The SDK is bound to whatever activity Velsavio holds when the runnable
                        // runs.
                        try
                        {
                            // Start Fyber
                            fyberSettings = Fyber.with(appID, Velsavio.getActivity())
                                    .withUserId(userID)
                                    .withSecurityToken(securityToken)
                                    .start();

                            // Disable completion and reward notifications
                            fyberSettings.notifyUserOnCompletion(false);
                            fyberSettings.notifyUserOnReward(false);
                            // Set only after start and both notification settings succeed, so a
                            // throw at any of these steps leaves a retry possible.
                            initialized = true;
                        }
                        catch(RuntimeException e)
                        {
                            // The failure is only printed, and the caller is not told.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        return true;
    }

    /**
     * Unlike the other methods this runs directly on the calling thread.
     */
    public static void enableLogging(boolean value)
    {
        FyberLogger.enableLogging(value);
    }

    public static void requestRewardedVideo(final String placementID, final Map<String, String> customParams)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            public void run()
            {
                // A fresh requester is made per call, each reporting to the shared proxy.
                final RewardedVideoRequester requester = RewardedVideoRequester.create(listenerProxy);

                // A null or empty placement id leaves the request without one.
                if(placementID != null && !placementID.isEmpty())
                {
                    requester.withPlacementId(placementID);
                }

                if(customParams != null && !customParams.isEmpty())
                {
                    // Pass custom parameters along with the request
                    requester.addParameters(customParams);
                }

                // Results are delivered to the listener proxy
                requester.request(Velsavio.getActivity());
            }
        });
    }

    public static void presentRewardedVideo()
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            public void run()
            {
                // Nothing happens when no ad intent has been stored.
                if(loadedIntent != null)
                {
                    // This will launch a full screen ad
                    Velsavio.getActivity().startActivityForResult(loadedIntent, REQUEST_CODE);
                    // Cleared after launch, so a second present does not start the same ad again.
                    loadedIntent = null;
                }
            }
        });
    }

    public static void updateUserId(final String userId)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            public void run()
            {
                // Requires a successful init first, since fyberSettings is null until then.
                fyberSettings.updateUserId(userId);
            }
        });
    }

    public static void showTestSuiteUI()
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            public void run()
            {
                IntegrationAnalyzer.showTestSuite(Velsavio.getActivity());
            }
        });
    }
}
