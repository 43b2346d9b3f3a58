package com.velsavio.googleplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.PlusShare;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import org.json.JSONObject;

public class MCGooglePlus extends AbstractActivityListener
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "MCGooglePlus";

    private static MCGooglePlus sMCGooglePlus = null;
    private static long sConnectedCallback = 0;
    private static long sSignOutCallback = 0;
    private static long sSharedCallback = 0;

    /**
     * The request codes must differ from each other, because onActivityResult routes on them
     * alone.
     */
    public static final int REQUEST_SHARE = 8000;
    private static final int REQUEST_CODE_UNUSED = 1337;
    private static final int RC_SIGN_IN = 8001;
    private static final int RC_ERROR_DIALOG = 8002;

    private static final String SAVED_PROGRESS = "sign_in_progress";

    // Google API Client object.
    private GoogleApiClient mGoogleApiClient;

    private static boolean connectOnStart = false;

    // Used to store the error code most recently returned by Google Play services.
    private int mSignInError;

    // Used to store the PendingIntent most recently returned by Google Play services.
    private PendingIntent mSignInIntent;

    // set to STATE_SIGN_IN if the user clicks Sign In.
    // set to STATE_IN_PROGRESS while we are in the process of resolving a ConnectionResult
    private int mSignInProgress;

    // Sign-in progress states.
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_SIGN_IN = 1;
    private static final int STATE_IN_PROGRESS = 2;

    private static native void onFetchAuthCode(final long callback, final int errorCode, final String authCode);
    private static native void onConnected(long callback, int errorCode);
    private static native void onSignOut(long callback);
    private static native void onShared(long callback, int errorCode);

    public static void setAutoSignInStatic(long callback)
    {
        if (sMCGooglePlus != null) {
            // Only the callback is stored; it is answered by the next onConnected or reported
            // failure, whatever started that connect.
            sConnectedCallback = callback;
        }
    }

    public static void signInStatic(boolean askForAuthentication, long callback)
    {
        if (sMCGooglePlus != null) {
            sConnectedCallback = callback;
            sMCGooglePlus.signIn();
        }
    }

    public static void signOutStatic(long callback)
    {
        if (sMCGooglePlus != null) {
            sSignOutCallback = callback;
            sMCGooglePlus.signOut();
        }
    }

    public static void fetchAuthCodeStatic(long callback, String AppClientId)
    {
        if (sMCGooglePlus != null) {
            sMCGooglePlus.fetchAuthCode(callback, AppClientId);
        }
    }


    public static void signInCallback(final int error)
    {
        switch (error) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
                GooglePlayServicesUtil.getErrorDialog(error, Velsavio.getActivity(), RC_ERROR_DIALOG).show();
                break;
        }
        // The error dialog above is extra: the result is always queued to the native side, and the
        // stored callback is zeroed afterwards so each sign-in request is answered once.
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run()
            {
                MCGooglePlus.onConnected(MCGooglePlus.sConnectedCallback, error);
                MCGooglePlus.sConnectedCallback = 0;
            }
        });
    }

    public static void signOutCallback()
    {
        if (sSignOutCallback != 0) {
            Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                @Override
                public void run()
                {
                    // The runnable reads the static field when it runs, not when it was queued, so
                    // it reports to whatever callback is stored at that moment.
                    MCGooglePlus.onSignOut(MCGooglePlus.sSignOutCallback);
                    MCGooglePlus.sSignOutCallback = 0;
                }
            });
        }
    }

    public static void sharedCallback(final int error)
    {
        if (sSharedCallback != 0) {
            Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                @Override
                public void run()
                {
                    // Same as sign-out: the callback is read at run time and then cleared. If no
                    // share is pending (callback 0), nothing is queued.
                    MCGooglePlus.onShared(MCGooglePlus.sSharedCallback, error);
                    MCGooglePlus.sSharedCallback = 0;
                }
            });
        }
    }

    public static void fetchAuthCodeCallback(final long callback, final int error, final String authCode)
    {
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run()
            {
                MCGooglePlus.onFetchAuthCode(callback, error, authCode);
            }
        });
    }

    /**
     * This must run before any *Static entry point; until it does, those return false or "" or do
     * nothing.
     */
    public static void init(Bundle savedInstanceState)
    {
        MCGooglePlus.sMCGooglePlus = new MCGooglePlus();
        MCGooglePlus.sMCGooglePlus.onCreate(savedInstanceState);


        Velsavio.addListener(sMCGooglePlus);
    }

    private void disconnect()
    {
        if (mGoogleApiClient.isConnected()) {
            mSignInProgress = STATE_DEFAULT;
            mGoogleApiClient.disconnect();
        }
    }


    private void fetchAuthCode(final long callback, final String clientId) {
        if (mGoogleApiClient.isConnected()) {
            new Thread() {
                public void run() {
                    try {
                        // await() blocks until the server answers, so this runs on its own thread
                        // rather than the caller's. Each call keeps its own callback, so
                        // overlapping fetches do not overwrite one another.
                        final Games.GetServerAuthCodeResult result = Games.getGamesServerAuthCode(mGoogleApiClient, clientId).await();
                        if (result.getStatus().isSuccess()) {
                            final String authCode = result.getCode();
                            fetchAuthCodeCallback(callback, 0, authCode);
                        }
                        else {
                            fetchAuthCodeCallback(callback, result.getStatus().getStatusCode(), "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        fetchAuthCodeCallback(callback, 10, "");
                    }
                }
            }.start();
        }
        else {
            // A disconnected client is reported at once on the main thread, with an empty auth
            // code.
            fetchAuthCodeCallback(callback, ConnectionResult.SIGN_IN_REQUIRED, "");
        }
    }

    /**
     * Cuts at the last '?' only: "a.png?sz=96" gives "a.png", and "a?b?c" gives "a?b". Null gives
     * "" and never throws.
     */
    public static String deparameterize(String url) {
        if (url == null) {
            url = "";
        }
        else {
            final int lastIndex = url.lastIndexOf('?');
            if (lastIndex != -1) {
                url = url.substring(0, lastIndex);
            }
        }

        return url;
    }

    public String getCurrentPlayer()
    {
        JSONObject playerJSON;

        String result = "";
        try {
            playerJSON = new JSONObject();
            Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);

            playerJSON.put("id", player.getPlayerId());
            playerJSON.put("name", player.getDisplayName());
            Uri imageUrl = player.getHiResImageUrl();
            playerJSON.put("url", deparameterize(imageUrl != null ? imageUrl.toString() : null));

            result = playerJSON.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getCurrentPlayerStatic() {
        if (sMCGooglePlus != null) {
            return sMCGooglePlus.getCurrentPlayer();
        }
        return "";
    }

    public boolean isSignedIn()
    { 
        // This checks the static instance rather than this object's client.
        if (sMCGooglePlus != null) {
            return mGoogleApiClient.isConnected();
        }
        return false;
    }

    public static boolean isSignedInStatic()
    {
        if (sMCGooglePlus != null) {
            return sMCGooglePlus.isSignedIn();
        }

        return false;
    }

    public boolean isSigningIn() {
        return mSignInProgress != STATE_DEFAULT;
    }

    public static boolean isSigningInStatic()
    {
        if (sMCGooglePlus != null) {
            return sMCGooglePlus.isSigningIn();
        }

        return false;
    }

    public static void share(long callback, final String type, final String text, final String url)
    {
        // The callback is stored before the UI work is queued, so onActivityResult can find it
        // when REQUEST_SHARE returns.
        MCGooglePlus.sSharedCallback = callback;

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                Log.i(MCGooglePlus.TAG, "sharing type " + type + " text " + text + " url " + url);
                Uri parsedUrl = Uri.parse(url);

                PlusShare.Builder builder = new PlusShare.Builder(Velsavio.getActivity());
                builder.addCallToAction("PLAY", parsedUrl, url);
                builder.setContentDeepLinkId(url, null, null, null);
                builder.setContentUrl(parsedUrl);
                builder.setType(type);
                builder.setText(text);

                Intent shareIntent = builder.getIntent();
                Velsavio.getActivity().startActivityForResult(shareIntent, REQUEST_SHARE);
            }
        });
    }

    public static void unlockAchievement(final String achievementId)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable(){
            @Override
            public void run() {
                if (MCGooglePlus.sMCGooglePlus != null) {
                    // The unlock is dropped without notice when not connected. Nothing is queued
                    // for later.
                    if (MCGooglePlus.sMCGooglePlus.mGoogleApiClient != null && MCGooglePlus.sMCGooglePlus.mGoogleApiClient.isConnected()) {
                        Games.Achievements.unlock(MCGooglePlus.sMCGooglePlus.mGoogleApiClient, achievementId);
                    }
                }
            }
        });
    }

    public static void goToPlayGamesAchievements()
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable(){
            @Override
            public void run() {
                // As with unlockAchievement, nothing is shown unless connected.
                if (MCGooglePlus.isSignedInStatic()) {
                    Velsavio.getActivity().startActivityForResult(
                        Games.Achievements.getAchievementsIntent(MCGooglePlus.sMCGooglePlus.mGoogleApiClient), 
                        REQUEST_CODE_UNUSED);
                }
            }
        });
    }

    public void onCreate(Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            // The sign-in state is restored across activity recreation, so a resolution that was
            // open when the activity was recreated is not started twice.
            mSignInProgress = savedInstanceState.getInt(SAVED_PROGRESS, STATE_DEFAULT);
        }

        mGoogleApiClient = buildGoogleApiClient();
    }

    private GoogleApiClient buildGoogleApiClient() {
        // When we build the GoogleApiClient we specify where connected and connection failed
        // callbacks should be returned, which Google APIs our app uses and which OAuth 2.0
        // scopes our app requests.

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(Velsavio.getActivity()).setGravityForPopups(Gravity.TOP | Gravity.CENTER);
        return builder.addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API, Games.GamesOptions.builder().setRequireGooglePlus(false).build())
                .addScope(Games.SCOPE_GAMES)
                .addScope(new Scope(Scopes.PROFILE))
                .addScope(new Scope(Scopes.EMAIL))
                .build();
    }

    public void onStart()
    {
        // connectOnStart is set only when onStop found the client connected, so only a session
        // that was live at stop is reconnected. The flag is cleared first so each stop leads to at
        // most one reconnect.
        if (connectOnStart) {
            connectOnStart = false;
            mGoogleApiClient.connect();
        }
    }

    public void onStop()
    {
        if (mGoogleApiClient.isConnected()) {
            connectOnStart = true;
            mGoogleApiClient.disconnect();
        }
    }

    public void onSaveInstanceState(Bundle outBundle)
    {
        super.onSaveInstanceState(outBundle);
        outBundle.putInt(SAVED_PROGRESS, mSignInProgress);
    }

    public void signIn()
    {
        // A connected client answers at once, since connect() would bring no event. A second
        // sign-in request during a connect is answered by that connect's result. Setting
        // STATE_SIGN_IN tells onConnectionFailed to resolve the failure instead of only reporting
        // it.
        if (mGoogleApiClient.isConnected()) {
            signInCallback(0);
        }
        else if (!mGoogleApiClient.isConnecting()) {
            // When the user clicks "Sign In," either start the process of resolving a connection
            // failure or attempt to connect to Play Games Services after something else changed.
            mSignInProgress = STATE_SIGN_IN;
            mGoogleApiClient.connect();
        }
    }

    public void signOut()
    {
        // Make sure we are not in the middle of the sign-in process before disconnecting.

        if (!mGoogleApiClient.isConnecting()) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }

            // The sign-out callback fires even when the client was not connected.
            onSignedOut();
        }
    }

    // Google Play Games Services callbacks

    @Override
    public void onConnected(Bundle connectionHint)
    {
        Log.i(TAG, "onConnected");
        // The state is reset after the callback, so isSigningIn() still returns true while the
        // success is being reported.
        signInCallback(0);
        mSignInProgress = STATE_DEFAULT;
    }

    /**
     * Handles a connection failure, resolving it if the user asked to sign in and
     * otherwise reporting the error code.
     * @param result The ConnectionResult of the failed connection.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Log.i(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        // API_UNAVAILABLE is reported whatever the sign-in state, because resolving it is not
        // attempted.
        if (result.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            // An API requested for GoogleApiClient is not available. The device's current
            // configuration might not be supported with the requested API or a required component
            // may not be installed.
            Log.w(TAG, "API Unavailable.");
            signInCallback(result.getErrorCode());
        } else if (mSignInProgress != STATE_IN_PROGRESS) {
            // STATE_IN_PROGRESS prevents (at least in theory) repeated connection attempts
            // due to errors received out of order.

             // Store the ConnectionResult so that we can use it later.
            mSignInIntent = result.getResolution();
            mSignInError = result.getErrorCode();

            // Only a user-started sign-in (STATE_SIGN_IN) goes on to a resolution UI. A background
            // connect, such as the one from onStart, just reports the error.
            if (mSignInProgress == STATE_SIGN_IN) {
                // STATE_SIGN_IN indicates the user already clicked the sign in button
                // so we should continue processing errors until the user is signed in
                // or they click cancel.
                resolveSignInError(result);
            }
            else {
                signInCallback(result.getErrorCode());
            }
        }
    }

    /**
     * Attempts to resolve a connection failure. This will usually involve starting a UI flow that
     * lets the user take action to resolve the issue.
     * @param connectionResult ConnectionResult to resolve.
     */
    private void resolveSignInError(ConnectionResult connectionResult)
    {
        if (mSignInIntent != null) {
            try {
                // The state is set before the resolution activity starts, so failures that arrive
                // while it is on screen are ignored.
                mSignInProgress = STATE_IN_PROGRESS;
                Velsavio.getActivity().startIntentSenderForResult(mSignInIntent.getIntentSender(),
                        RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Attempt to connect
                // again to get an updated ConnectionResult.
                Log.i(TAG, "Sign in intent could not be sent: " +
                        e.getLocalizedMessage());
                // The stale PendingIntent could not be sent. Reconnecting yields a fresh
                // ConnectionResult, and because the state is STATE_SIGN_IN the resolution is tried
                // again.
                mSignInProgress = STATE_SIGN_IN;
                mGoogleApiClient.connect();
            }
        }
        else {
            // With no resolution available there is nothing the user can do, so the error is
            // reported and the sign-in attempt ends.
            mSignInProgress = STATE_DEFAULT;
            signInCallback(connectionResult.getErrorCode());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int response, Intent intent)
    {
        switch (requestCode) {
            case REQUEST_SHARE:
                if (response == Activity.RESULT_OK) {
                    MCGooglePlus.sharedCallback(0);
                }
                else {
                    // Any result other than RESULT_OK, including the user backing out, is reported
                    // as -1.
                    MCGooglePlus.sharedCallback(-1);
                }
            break;

            case RC_SIGN_IN:
                if (response == Activity.RESULT_OK) {
                     // If the error resolution was successful we should continue
                    // processing errors.
                    mSignInProgress = STATE_SIGN_IN;
                }
                else {
                // If the error resolution was not successful or the user canceled,
                // we should stop processing errors.
                    mSignInProgress = STATE_DEFAULT;
                }

                // This reconnects whatever the result. After a cancel the state is STATE_DEFAULT,
                // so a repeated failure is reported through signInCallback instead of reopening
                // the resolution UI.
                if (!mGoogleApiClient.isConnecting()) {
                     // If Google Play services resolved the issue with a dialog then
                     // onStart is not called so we need to re-attempt connection here.
                    mGoogleApiClient.connect();
                }
             break;
        }
    }

    private void onSignedOut()
    {
        signOutCallback();
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // Attempt to reconnect to Google Play Games Services
        mGoogleApiClient.connect();
    }

    /**
     * Creates a dialog for the most recent Google Play services sign-in error.
     */
    private Dialog createErrorDialog() {
        // Recoverable errors get the platform dialog, whose result comes back under RC_SIGN_IN.
        // Any other error gets a plain message. Both paths reset the state when dismissed.
        if (GooglePlayServicesUtil.isUserRecoverableError(mSignInError)) {
            return GooglePlayServicesUtil.getErrorDialog(
                mSignInError, Velsavio.getActivity(), RC_SIGN_IN,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.e(TAG, "Google Play services resolution cancelled");
                        mSignInProgress = STATE_DEFAULT;
                    }
                });
        }
        else {
            return new AlertDialog.Builder(Velsavio.getActivity())
                    .setMessage(R.string.play_services_error)
                    .setPositiveButton(R.string.close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e(TAG, "Google Play services error could not be " +
                                    "resolved: " + mSignInError);
                                mSignInProgress = STATE_DEFAULT;
                            }
                        }).create();
        }
    }
}
