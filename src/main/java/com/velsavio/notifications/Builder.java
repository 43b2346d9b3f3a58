package com.velsavio.notifications;

import androidx.core.app.NotificationCompat;

/**
 * Lets the app change a notification before it is posted.
 */
public interface Builder {
    void build(NotificationCompat.Builder builder, VelsavioNotification notification) throws Exception;
}
