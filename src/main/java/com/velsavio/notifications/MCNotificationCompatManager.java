/*
 * Builds Android notifications for the game and tracks stackable groups. createNotification sets
 * the fields and actions and adds the message to a static, in-memory list for its group ID. When
 * that list holds more than one message, it is copied into the message, and the app's Builder
 * registered with MCNotification then adjusts the result before it is built. On Android M and
 * later, a group's list restarts once none of its notifications is showing.
 */
package com.velsavio.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MCNotificationCompatManager {
    private static final String TAG = "mcnotifications";

    /** The messages of each stackable group whose notification is still showing. */
    private static final Map<String, List<VelsavioNotification>> groups = new HashMap<>();

    public static boolean isNotificationStackable(String stackGroupID) {
        // Null and "" both mean a standalone notification.
        return stackGroupID != null && !stackGroupID.isEmpty();
    }

    /**
     * NotificationManager.getActiveNotifications exists only from API 23, which is why the caller
     * checks for M first.
     */
    private static boolean isGroupShowing(Context context, String stackGroupID) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification active : manager.getActiveNotifications()) {
            // stackGroupID is the receiver because an active notification's group may be null.
            if (stackGroupID.equals(active.getNotification().getGroup())) {
                return true;
            }
        }
        return false;
    }

    public static Notification createNotification(Context context, int id, String stackGroupID, String stackChannelID,
                                                  String title, String message, int iconID, String bigContentTitle,
                                                  String summaryText, long when, PendingIntent contentIntent,
                                                  boolean autoCancel, int priority,
                                                  List<NotificationCompat.Action> actions) {
        // stackChannelID is the notification channel, which Android O and later use.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, stackChannelID)
                .setSmallIcon(iconID)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(when)
                .setContentIntent(contentIntent)
                .setAutoCancel(autoCancel)
                .setPriority(priority);
        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }

        VelsavioNotification notification = new VelsavioNotification(message, bigContentTitle, summaryText);
        if (isNotificationStackable(stackGroupID)) {
            builder.setGroup(stackGroupID);
            // A group the user has dismissed no longer shows, so its old messages are dropped.
            // Below M there is no way to check, and the list is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGroupShowing(context, stackGroupID)) {
                groups.remove(stackGroupID);
            }
            List<VelsavioNotification> group = groups.get(stackGroupID);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(stackGroupID, group);
            }
            group.add(notification);
            // For example, the third message of group "chat" sees a list of three, and its grouped
            // gets all three, itself included. The first message keeps grouped empty.
            if (group.size() > 1) {
                notification.grouped.addAll(group);
            }
        }

        if (MCNotification.builder != null) {
            // If the app's builder fails, the failure is logged and the notification is still
            // built from the fields set above.
            try {
                MCNotification.builder.build(builder, notification);
            } catch (Exception e) {
                Log.e(TAG, "The app's builder failed for notification " + id, e);
            }
        }
        return builder.build();
    }
}
