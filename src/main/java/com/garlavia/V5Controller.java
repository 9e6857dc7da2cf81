/*
 * Connects the app to the V5 customer-service chat client. init must start the client first;
 * contactCS then pushes user details into V5ClientConfig, registers message, status and link
 * listeners, and opens the chat screen. The static isInit flag gates contactCS, and it is cleared
 * again if initialization fails. setInformation collects key/value pairs in the static
 * customContent object, and the send listener attaches a copy to the next outgoing user message
 * and then starts a fresh object.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.v5kf.client.lib.V5ClientAgent;
import com.v5kf.client.lib.V5ClientConfig;
import com.v5kf.client.lib.callback.V5InitCallback;
import com.v5kf.client.lib.entity.V5Message;
import com.v5kf.client.lib.entity.V5TextMessage;
import com.v5kf.client.ui.ClientChatActivity;
import com.v5kf.client.ui.callback.OnChatActivityListener;
import com.v5kf.client.ui.callback.OnURLClickListener;
import com.v5kf.client.ui.callback.UserWillSendMessageListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class V5Controller {
    /**
     * Set to true as soon as init starts, while initialization is still pending, and set back to
     * false by the failure callback.
     */
    private static boolean isInit = false;
    /**
     * Collects pairs between sends. The send listener copies it onto a message and then replaces
     * it with an empty object.
     */
    private static JSONObject customContent = new JSONObject();

    /**
     * Initialize V5ClientAgent
     *
     * @param activity Activity
     * @return false if already initialized
     **/
    public static boolean init(final Activity activity) {
        boolean success = true;
        // The flag is checked and set without synchronization, so init must be called from one
        // thread.
        if (!isInit) {
            // The flag is set before V5ClientAgent.init is called. onFailure clears it, so contactCS
            // then returns false and a later call initializes again.
            isInit = true;
            // The authority string is the application package name plus ".v5.fileprovider", and it
            // is set before the agent is initialized.
            V5ClientConfig.FILE_PROVIDER = activity.getApplicationContext().getPackageName() + ".v5.fileprovider";
            V5ClientAgent.init(activity, new V5InitCallback() {
                @Override
                public void onSuccess(String message) {
                    Log.v("V5 init success: " + message);
                }

                @Override
                public void onFailure(String message) {
                    Log.v("V5 init fail: " + message);
                    isInit = false;
                }
            });
        } else {
            success = false;
        }
        return success;
    }

    /**
     * "uid" and "username" are also mapped to the config's open id and nickname. Every type,
     * including those two, is added to customContent, where a repeated key replaces the earlier
     * value.
     */
    static void setInformation(Activity activity, String type, String value) {
        V5ClientConfig config = V5ClientConfig.getInstance(activity);
        if (type.equals("uid")) {
            config.setOpenId(value);
        } else if (type.equals("username")) {
            config.setNickname(value);
        }
        try {
            customContent.put(type, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        V5ClientConfig.getInstance(activity).shouldUpdateUserInfo();
    }

    /**
     * Contact customer service.
     */
    static boolean contactCS(final Activity activity, final Map<String, String> additionalInfo) {
        boolean success = true;
        // Before init, or after a failed init, nothing is configured and false is returned.
        if (isInit) {
            if (GarlaviaSdk.isUidSet) {
                setInformation(activity, "uid", GarlaviaSdk.uid);
            }
            // additionalInfo must not be null. Its entries are applied after the SDK uid, so a
            // "uid" entry in the map overrides it, both in the config and in customContent.
            for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
                setInformation(activity, entry.getKey(), entry.getValue());
            }
            V5ClientConfig.getInstance(activity).setDeviceToken(GarlaviaSdk.getDeviceId(activity));
            V5ClientConfig.getInstance(activity).shouldUpdateUserInfo();
            // Each call replaces the previous listener, so the details gathered in this call ride
            // on the next message the user sends.
            V5ClientAgent.getInstance().setUserWillSendMessageListener(new UserWillSendMessageListener() {
                @Override
                public V5Message onUserWillSendMessage(V5Message message) {
                    Log.v("Custom content: " + customContent.toString());
                    try {
                        // Round-tripping through toString gives the message its own object before
                        // customContent is replaced. If that fails, the message is sent without
                        // custom content, and customContent is reset all the same.
                        message.setCustom_content(new JSONObject(customContent.toString()));
                    } catch (Exception e) {
                    }
                    customContent = new JSONObject();
                    return message;
                }
            });
            Bundle bundle = new Bundle();
            // The bundle travels with startV5ChatActivityWithBundle at the end of this method.
            bundle.putInt("numOfMessagesOnOpen", 10);
            V5ClientAgent.getInstance().setChatActivityListener(new OnChatActivityListener() {
                @Override
                public void onChatActivityCreate(ClientChatActivity clientChatActivity) {

                }

                @Override
                public void onChatActivityStart(ClientChatActivity clientChatActivity) {

                }

                @Override
                public void onChatActivityStop(ClientChatActivity clientChatActivity) {

                }

                @Override
                public void onChatActivityDestroy(ClientChatActivity clientChatActivity) {

                }

                @Override
                public void onChatActivityConnect(ClientChatActivity clientChatActivity) {

                }

                @Override
                public void onChatActivityReceiveMessage(ClientChatActivity clientChatActivity, V5Message v5Message) {
                    // message type 1: text message
                    if (v5Message.getMessage_type() == 1) {
                        V5TextMessage textMessage = (V5TextMessage) v5Message;
                        textMessage.setContent(ChineseUtil.convertToTc(textMessage.getContent()));
                    }
                }

                @Override
                public void onChatActivityServingStatusChange(ClientChatActivity clientChatActivity, V5ClientAgent.ClientServingStatus clientServingStatus) {
                    // Robot and queue states share one title. The worker title is filled in with
                    // the worker name from the config. Any other status leaves the title as it is.
                    switch (clientServingStatus) {
                        case clientServingStatusRobot:
                        case clientServingStatusQueue:
                            clientChatActivity.setChatTitle(Language.show(clientChatActivity, R.string.v5_title_status_robot));
                            break;
                        case clientServingStatusWorker:
                            clientChatActivity.setChatTitle(Language.show(clientChatActivity, R.string.v5_title_status_worker, new String[]{V5ClientConfig.getInstance(clientChatActivity).getWorkerName()}));
                            break;
                        case clientServingStatusInTrust:
                            clientChatActivity.setChatTitle(Language.show(clientChatActivity, R.string.v5_title_status_robot_help));
                            break;
                    }
                }
            });
            V5ClientAgent.getInstance().setURLClickListener(new OnURLClickListener() {
                @Override
                public boolean onURLClick(Context context, V5ClientAgent.ClientLinkType clientLinkType, String url) {
                    boolean consume = false;
                    // Email links are passed to GarlaviaSdk.mailCS with the "mailto:" prefix
                    // removed, using the activity and additionalInfo captured from this call, and
                    // are marked as consumed. Other link types return false.
                    switch (clientLinkType) {
                        case clientLinkTypeEmail:
                            GarlaviaSdk.mailCS(activity, additionalInfo, url.replace("mailto:", ""));
                            consume = true;
                            break;
                    }
                    return consume;
                }
            });
            V5ClientAgent.getInstance().startV5ChatActivityWithBundle(activity, bundle);
        } else {
            success = false;
        }
        return success;
    }
}
