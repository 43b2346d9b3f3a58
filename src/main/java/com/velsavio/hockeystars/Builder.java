/*
 * Adds grouped-notification styling to a notification builder before the notification is shown.
 * When the notification carries grouped entries, it adds each entry's content text as an inbox
 * line and shows the entry count.
 */
package com.velsavio.hockeystars;

import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velsavio.notifications.VelsavioNotification;

public class Builder implements com.velsavio.notifications.Builder {
    @Override
    public void build(NotificationCompat.Builder builder, VelsavioNotification mnNotification ) throws Exception {

        Log.i("mcnotifications", "Received notification to build: " + mnNotification.toString());

        NotificationCompat.InboxStyle inboxStyle;

        // With no grouped entries the builder is left unchanged. The builder is marked as a group
        // summary only when summaryText is non-empty.
        if (mnNotification.grouped.size()!= 0)      {
            builder.setGroupSummary(!mnNotification.summaryText.isEmpty())
                    .setNumber(mnNotification.grouped.size());
            Log.i("mcnotifications", "Multiple notifications in group, coalesce");

            inboxStyle = new NotificationCompat.InboxStyle();

            for (VelsavioNotification curMNNotification :  mnNotification.grouped) {
                inboxStyle.addLine(curMNNotification.contentText);
                Log.i("mcnotifications", "Added line to group: " + curMNNotification.contentText);
            }
            inboxStyle.setBigContentTitle(mnNotification.bigContentTitle)
                    .setSummaryText(mnNotification.summaryText);

            builder.setStyle(inboxStyle);
        }

    }
}
