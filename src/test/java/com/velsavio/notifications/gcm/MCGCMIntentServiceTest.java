/*
 * Drives the push message service with delivered intents and checks three results: what it posts
 * through the notification manager, what it records under "mcnotifications", and which push calls
 * reach the game. Before each test, a launched game holds stacking entries for groups "7" and "8".
 * A message's user_dict type picks its entry, and the notification id is that type's String
 * hashCode.
 */
package com.velsavio.notifications.gcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velsavio.Game;
import com.velsavio.hockeystars.HockeyStarsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MCGCMIntentServiceTest {
    /**
     * Holds the actions for group "7". The test expects both entries in order, with each
     * actionName ending up as its button's "choice".
     */
    private static final String ACTIONS = "{\"notificationActions\":[{\"title\":\"Play\",\"actionName\":\"play\"},"
            + "{\"title\":\"Later\",\"actionName\":\"later\"}]}";

    private HockeyStarsActivity game;
    private ShadowNotificationManager notifications;

    @Before
    public void startGame() {
        game = Game.launch();
        notifications = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
        // Replaces the stacking table before every test. Group "7" sets priority 1 and two
        // actions, while "8" sets only titles; type "5", used below, has no entry.
        game.SharedPreferences_setString("NOTIFICATION_STACKING_INFO", "{"
                + "\"7\":{\"stackGroupID\":\"7\",\"bigContentTitle\":\"Rewards\",\"summaryText\":\"Daily\","
                + "\"priority\":1,\"notificationActions\":" + ACTIONS + "},"
                + "\"8\":{\"stackGroupID\":\"8\",\"bigContentTitle\":\"Matches\",\"summaryText\":\"Friends\"}}");
    }

    /**
     * Title and text are pasted in unescaped, so they must not contain quotes or backslashes.
     */
    private static String message(String type, String title, String text) {
        return "{\"mc_message_type\":\"game_message\",\"title\":\"" + title + "\",\"message\":\"" + text
                + "\",\"user_dict\":{\"type\":\"" + type + "\"}}";
    }

    private static void deliver(String velsavio) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "12");
        // A null payload sends only the sender; the base service takes "from" out and passes
        // whatever extras remain, or an empty bundle.
        if (velsavio != null) {
            intent.putExtra("velsavio", velsavio);
        }
        // Each delivery builds a new service instance, so the stacking seen across deliveries must
        // live outside the instance.
        Robolectric.buildService(MCGCMIntentService.class, intent).create().startCommand(0, 1);
    }

    private static List<String> pushCalls() throws InterruptedException {
        return Game.engineCalls().stream().filter(call -> call.startsWith("nativeOnPush")).collect(Collectors.toList());
    }

    @Test
    public void pushMessageIsShownWithItsStackingEntryAndToldToTheGame() throws Exception {
        deliver(message("7", "Chest ready", "Open your chest"));

        Notification notification = notifications.getNotification("7".hashCode());
        assertEquals(1, notifications.size());
        assertEquals("Chest ready", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open your chest", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, notification.priority);
        // A single message gets no inbox lines.
        assertNull(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals(2, notification.actions.length);
        assertEquals("Later", notification.actions[1].title);
        for (int i = 0; i < 2; i++) {
            String extra = shadowOf(notification.actions[i].actionIntent).getSavedIntent().getStringExtra("pushNotification");
            assertTrue(extra.contains("\"choice\":\"" + (i == 0 ? "play" : "later") + "\""));
        }
        assertTrue(Game.messages("mcnotifications").get(0).contains("bigContentTitle=Rewards, summaryText=Daily"));
        assertTrue(Game.engineCalls().contains("nativeOnPushNotificationReceived(" + message("7", "Chest ready", "Open your chest") + ")"));

        // Type "5" has no stacking entry, so it gets its own notification and is logged with its
        // own title as the big title and an empty summary.
        deliver(message("5", "News", "A new season"));
        assertEquals(2, notifications.size());
        assertTrue(Game.messages("mcnotifications").get(1).contains("bigContentTitle=News, summaryText="));
    }

    @Test
    public void messagesToOneGroupStackIntoOneNotification() {
        deliver(message("8", "Match", "Anna challenged you"));
        deliver(message("8", "Match", "Ben challenged you"));
        deliver(message("8", "Match", "Cleo challenged you"));

        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification("8".hashCode());
        // number counts the stacked messages, and lines keep arrival order.
        assertEquals(3, notification.number);
        assertEquals("Matches", notification.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("Friends", notification.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(3, lines.length);
        assertEquals("Anna challenged you", lines[0].toString());
        assertEquals("Cleo challenged you", lines[2].toString());

        // After the group's notification is cancelled, the next message starts a new stack that
        // looks like a single message: number 0 and no lines.
        game.getSystemService(NotificationManager.class).cancel("8".hashCode());
        deliver(message("8", "Match", "Dan challenged you"));
        notification = notifications.getNotification("8".hashCode());
        assertEquals(0, notification.number);
        assertNull(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void disabledNotificationsShowNothingButTellTheGame() throws Exception {
        notifications.setNotificationsEnabled(false);
        deliver(message("7", "Chest ready", "Open your chest"));

        assertEquals(0, notifications.size());
        // The game is told about the message even though nothing is posted.
        assertTrue(pushCalls().get(1).startsWith("nativeOnPushNotificationReceived("));
    }

    @Test
    public void otherOrBrokenBundlesAreIgnored() {
        deliver(null);
        // Only mc_message_type game_message is shown. Other types and payloads that fail to parse
        // post nothing and don't throw out of the service start.
        deliver("{\"mc_message_type\":\"game_update\",\"title\":\"t\",\"message\":\"m\"}");
        deliver("{not json");
        assertEquals(0, notifications.size());
    }

    @Test
    public void senderIdsAreStoredAndReadBack() {
        MCGCMIntentService service = Robolectric.buildService(MCGCMIntentService.class).get();
        MCGCMIntentService.setSenderIds(new String[] {"12", "34"});
        // An empty list leaves the stored "12:34" in place.
        MCGCMIntentService.setSenderIds(new String[0]);
        assertEquals("12:34", game.getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE)
                .getString("SenderIds", null));

        // Clearing the static cache makes getSenderIds read the ids back from preferences and
        // split them on ':'.
        MCGCMIntentService.senderIds = null;
        assertArrayEquals(new String[] {"12", "34"}, service.getSenderIds(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void launchFromANotificationTellsTheGameItsMessageAndToken() throws Exception {
        deliver(message("5", "News", "A new season"));
        Notification notification = notifications.getAllNotifications().get(0);
        // Launching with the intent saved in the content PendingIntent acts as a notification tap.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();

        Game.launch(tapped);
        List<String> calls = pushCalls();
        // The launch adds the stored user_dict with platform "googleplay", then the push token,
        // which FirebaseInstanceId returns unchanged on every call.
        assertEquals("nativeOnPushNotificationReceived({\"user_dict\":{\"type\":\"5\"},\"platform\":\"googleplay\"})",
                calls.get(2));
        assertEquals("nativeOnPushTokenReceived(" + FirebaseInstanceId.getInstance().getToken() + ")", calls.get(3));
    }
}
