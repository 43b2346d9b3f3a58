package com.velsavio.notifications;

import java.util.ArrayList;
import java.util.List;

/**
 * One message as the app's Builder sees it. grouped holds the group's messages so far, this one
 * included, and is empty for a single notification.
 */
public class VelsavioNotification {
    public final String contentText;
    public final String bigContentTitle;
    public final String summaryText;
    public final List<VelsavioNotification> grouped = new ArrayList<>();

    public VelsavioNotification(String contentText, String bigContentTitle, String summaryText) {
        this.contentText = contentText;
        this.bigContentTitle = bigContentTitle;
        this.summaryText = summaryText;
    }

    @Override
    public String toString() {
        return "VelsavioNotification{contentText=" + contentText + ", bigContentTitle=" + bigContentTitle
                + ", summaryText=" + summaryText + ", grouped=" + grouped.size() + "}";
    }
}
