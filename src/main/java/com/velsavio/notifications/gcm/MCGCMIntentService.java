/*
 * Receives push messages from the Google Cloud Messaging listener service, handles those carrying
 * a "velsavio" JSON entry of type game_message, posts a notification for each and reports the
 * payload through MCNotification. Per-group stacking settings and action buttons come from JSON
 * kept in the "GAME_INFO" preferences, keyed by the "type" field of the message's user_dict.
 * Sender ids live in a static array and are also written colon-joined to the "Push_Notifications"
 * preferences, so getSenderIds can restore them when the static field is empty after a restart.
 * showNotification checks the user's push setting, builds a launch intent carrying the payload,
 * and posts under either the group's hash code or a random id.
 */
package com.velsavio.notifications.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.velsavio.framework.Velsavio;
import com.velsavio.notifications.MCNotification;
import com.velsavio.notifications.MCNotificationCompatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCGCMIntentService extends GcmListenerService
{
	/**
	 * Static and shared by all instances; null until set here or restored in getSenderIds.
	 */
	public static String[] senderIds;
    /**
     * For ["a", "b"] the stored string is "a:b"; a null or empty array skips storage and leaves
     * any earlier stored value as it was.
     */
    public static void setSenderIds(String[] senderIdsArray)
    {
        senderIds = senderIdsArray;
    	if(senderIds == null || senderIds.length == 0)
    		return;

        // Store in prefs in case app restarts
    	final StringBuilder sb = new StringBuilder(64);
    	sb.append(senderIds[0]);
    	// Starting at index 1 puts a colon only between ids, never before the first.
    	for(int i=1; i<senderIds.length; i++)
    		sb.append(':').append(senderIds[i]);

		// This path goes through Velsavio's activity, whereas getSenderIds reads preferences
		// through the context it is given.
		SharedPreferences preferences = Velsavio.getActivity().getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);
   		SharedPreferences.Editor e = preferences.edit();
   		e.putString("SenderIds", sb.toString());
   		e.apply();
    }

    /**
     * When the static field is empty, the stored "a:b" is split back to ["a", "b"] and cached in
     * senderIds.
     */
    protected String[] getSenderIds(Context context)
    {
    	if(senderIds == null || senderIds.length == 0)
    	{
       		SharedPreferences preferences = context.getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);
    		String storedSenderIds = preferences.getString("SenderIds", "");
    		senderIds = storedSenderIds.split(":");
    	}
    	return senderIds;
    }

    public void showNotification(Context context, String stackGroupID, String stackChannelID, String title, String message, String jsonStr, String bigContentTitle, String summaryText, int priority, List<NotificationCompat.Action> notificationActions) {
		// Returns without posting when push notifications are disabled.
		if (!MCNotification.isPushNotificationsEnabled(context)) return;

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The icon is looked up by name at runtime; getIdentifier returns 0 when no such drawable
		// exists.
		int iconId = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());

		// SINGLE_TOP lets an already running top activity receive the intent instead of a new
		// instance being created.
		Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using the title in the action makes intents for different titles differ when pending
        // intents are matched.
        mIntent.setAction("com.velsavio." + title);
        if (jsonStr != null){
            mIntent.putExtra("pushNotification", jsonStr);
        }

        // Random non-positive id, used as request code and notification id
        int randomId = Math.abs(new Random().nextInt()) * -1;
		// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent with this one's.
		PendingIntent contentIntent = PendingIntent.getActivity(this, randomId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = MCNotificationCompatManager.createNotification(context, randomId, stackGroupID, stackChannelID, title, message, iconId, bigContentTitle, summaryText, System.currentTimeMillis(), contentIntent, true, priority, notificationActions);
        // Adds default lights to whatever defaults the created notification already has.
        notification.defaults |= Notification.DEFAULT_LIGHTS;

		// Stackable groups share one id, the group's hash code, so a new message replaces the
		// group's earlier notification; other messages get the random id and appear separately.
		int stackGroupIDconverted = MCNotificationCompatManager.isNotificationStackable(stackGroupID) ? stackGroupID.hashCode() : randomId;

		notificationManager.notify(stackGroupIDconverted, notification);
	}

	@Override
	public void onSendError(String messageId, String error) {
		Log.i("GCMIntentService", "onError: " + error);
	}

    @Override
    public void onMessageReceived(final String from, final Bundle bundle) {
        // Only bundles with a "velsavio" entry of type "game_message" are handled. title and
        // message are required, and any JSONException drops the message after logging.
        if (bundle.containsKey("velsavio")) {

            try {
                // getString on a missing key throws JSONException, which the catch below handles.
                JSONObject velsavio_object =  new JSONObject(bundle.getString("velsavio"));
                String message_type = velsavio_object.getString("mc_message_type");
                JSONObject base_dict;

                String stackGroupID="";
                // The channel is optional and defaults to empty.
                String stackChannelID = velsavio_object.optString("mc_message_channel","");
                String bigContentTitle="";
                String summaryText="";
                int priority = 0;

                // Any other message type is ignored without a notification or a signal.
                if (message_type.contentEquals("game_message")) {
                    final String title = velsavio_object.getString("title");
                    final String message = velsavio_object.getString("message");
                    String jsonStr = null;

                    base_dict = new JSONObject();

                    // jsonStr is set only when user_dict exists, so only then do intents carry a
                    // payload.
                    if (velsavio_object.has("user_dict")) {
                        JSONObject user_dict = velsavio_object.getJSONObject("user_dict");
                        // The group type becomes the key for the stacking lookup below.
                        if (user_dict.has("type"))
                            stackGroupID = user_dict.getString("type");
                        base_dict.put("user_dict", user_dict);
                        base_dict.put("platform", "googleplay");

                        jsonStr = base_dict.toString();
                    }

                    SharedPreferences prefs = getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE);
                    // Stacking info is a JSON object keyed by group type, and an empty string
                    // means none.
                    final String notificationsStackingInfo = prefs.getString("NOTIFICATION_STACKING_INFO", "");

                    JSONObject json = null;
                    List<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>();
                    if (!notificationsStackingInfo.isEmpty()) {

                        json = new JSONObject(notificationsStackingInfo);
                    }

                    if (json != null && json.has(stackGroupID)) {
                        JSONObject notificationJson = json.getJSONObject(stackGroupID);
                        // The configured stackGroupID replaces the type; the action loop parses it
                        // as an integer request code.
                        stackGroupID = notificationJson.getString("stackGroupID");

                        if (notificationJson.has("bigContentTitle"))
                            bigContentTitle = notificationJson.getString("bigContentTitle");

                        if (notificationJson.has("summaryText"))
                            summaryText = notificationJson.getString("summaryText");

                        if (notificationJson.has("priority"))
                            priority = notificationJson.getInt("priority");

                        if (notificationJson.has("notificationActions")) {
                            JSONObject actionsJSON =  notificationJson.getJSONObject("notificationActions");
                            JSONArray jArray =  actionsJSON.getJSONArray("notificationActions");

                            // Each action gets its own intent and pending intent.
                            for (int i=0; i < jArray.length(); i++)
                            {
                                JSONObject actionJson =(JSONObject) jArray.get(i);
                                String actionTitle ="";
                                String actionName ="";
                                int resourceId = 0;
                                if (actionJson.has("title")) {
                                    actionTitle = actionJson.getString("title");
                                }
                                if (actionJson.has("actionName")) {
                                    actionName = actionJson.getString("actionName");
                                }
                                // Overwritten on each pass, and base_dict is serialised per
                                // action, so each action's payload carries its own choice; jsonStr
                                // for the main notification was built earlier without one.
                                base_dict.put("choice", actionName);

                                Intent mIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // The action name in the intent action keeps each action's pending
                                // intent distinct, even though all share one request code.
                                mIntent.setAction("com.velsavio." + actionName);
                                if (jsonStr != null){
                                    mIntent.putExtra("pushNotification", base_dict.toString());
                                }
                                PendingIntent pIntent = PendingIntent.getActivity(this, Integer.parseInt(stackGroupID), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                if (actionJson.has("imageName")) {
                                    // The image is looked up by name, and resourceId stays 0 when
                                    // no image is named.
                                    resourceId = getResources().getIdentifier(actionJson.getString("imageName"), "drawable", getPackageName());
                                }
                                NotificationCompat.Action act = new NotificationCompat.Action(resourceId, actionTitle, pIntent);
                                actions.add(act);
                            }
                        }
                    }else { // No stacking info for this group, use the title as big content title
                        bigContentTitle = title;
                    }

                    // Uses this service as the context for preferences and resources.
                    showNotification(this, stackGroupID, stackChannelID, title, message, jsonStr, bigContentTitle, summaryText, priority, actions);

                    // Runs after showNotification even when that method returned early because
                    // notifications are disabled.
                    MCNotification.signalReceivedPushNotification(velsavio_object.toString());

                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
