package com.velsavio.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;

/**
 * Push notifications on the game's side: the app's notification builder, and what the game is told.
 */
public class MCNotification {
    static Builder builder;

    public static void setBuilder(Builder notificationBuilder) {
        builder = notificationBuilder;
    }

    public static boolean isPushNotificationsEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }

    /**
     * Tells the running game of a push message. Without a game activity there is no game to tell.
     */
    public static void signalReceivedPushNotification(final String json) {
        if (Velsavio.getActivity() == null) {
            return;
        }
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                nativeOnPushNotificationReceived(json);
            }
        });
    }

    /**
     * A launch from a tapped notification or one of its actions carries the message in the
     * "pushNotification" extra.
     */
    public static void init(Intent intent) {
        if (intent != null && intent.hasExtra("pushNotification")) {
            signalReceivedPushNotification(intent.getStringExtra("pushNotification"));
        }
    }

    public static void registerFCM() {
        final String token = FirebaseInstanceId.getInstance().getToken();
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
                nativeOnPushTokenReceived(token);
            }
        });
    }

    private static native void nativeOnPushNotificationReceived(String json);
    private static native void nativeOnPushTokenReceived(String token);
}
