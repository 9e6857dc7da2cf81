/*
 * Handles incoming Firebase Cloud Messaging messages that carry a data payload and no notification
 * payload, and turns each one into an action. It reads the "action" and "data" fields and passes
 * them to processMessage. For "send_notification", it logs a receive event to the backend and
 * queues a local notification through NotificationController. For "get_notification", it fetches a
 * notification from the backend, then feeds that response's action and data back into
 * processMessage.
 */
package com.garlavia;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Does nothing if either argument is null or the action matches neither known value. Because
     * of this, malformed messages are dropped without any error.
     */
    private void processMessage(String action, JSONObject dataJSON) {
        if(action != null && dataJSON != null) {
            if(action.equals("send_notification")) {
                try {
                    // All six fields are required. If any one is missing or has the wrong type,
                    // getString or getBoolean throws, and the whole notification is dropped by the
                    // outer catch.
                    String id = dataJSON.getString("id");
                    String title = dataJSON.getString("title");
                    String message = dataJSON.getString("message");
                    String pictureURL = dataJSON.getString("picture_url");
                    String data = dataJSON.getString("data");
                    boolean forceShow = dataJSON.getBoolean("force_show");

                    // The inner catch means a failure to build the log request still lets the
                    // notification be queued. The log result itself is ignored.
                    try {
                        new API().request("notification_log", new JSONObject().put("notificationID", id).put("action", "receive"), new APICallback() {
                            @Override
                            public void onFinished(Object... args) {}
                        });
                    }
                    catch (JSONException jsonException) {

                    }

                    // The controller is initialised with the application context on every message,
                    // before the task is added.
                    NotificationController.init(getApplicationContext());
                    NotificationController.addNotificationTask(id, "icon", title, message, pictureURL, data, forceShow, 0, 0);
                }
                catch (JSONException jsonException) {

                }
            }
            else if(action.equals("get_notification")) {
                new API().request("notification_get", new JSONObject(), new APICallback() {
                    @Override
                    public void onFinished(Object... args) {
                        JSONObject json = (JSONObject)args[0];
                        try  {
                            boolean result = json.getBoolean("result");
                            // The value is discarded, but the call still throws if "resultCode" is
                            // missing, so such a response is ignored.
                            json.getString("resultCode");
                            // "data" must be present even when result is false, or the response is
                            // dropped.
                            JSONObject data = json.getJSONObject("data");
                            if(result) {
                                String notiAction = data.getString("action");
                                String notiData = data.getString("data");
                                // The nested "data" is a JSON string that gets parsed again. A
                                // response whose action is "get_notification" would trigger
                                // another request.
                                processMessage(notiAction, new JSONObject(notiData));
                            }
                        }
                        catch (JSONException jsonException) {
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        android.util.Log.v("GarlaviaSdk", remoteMessage.toString());
        // Only messages with data and no notification payload are handled; all others are only
        // logged.
        if (remoteMessage.getData().size() > 0) {
            if(remoteMessage.getNotification() == null) {
                String action = remoteMessage.getData().get("action");
                String data = remoteMessage.getData().get("data");
                JSONObject dataJSON = null;
                if (data != null) {
                    try {
                        // Invalid JSON leaves dataJSON null, so processMessage then does nothing.
                        dataJSON = new JSONObject(data);
                    }
                    catch (JSONException jsonException) {
                    }
                }
                android.util.Log.v("GarlaviaSdk", "FCM Message, action = " + action + ", data = " + data);
                processMessage(action, dataJSON);
            }
        }
    }
}
