/*
 * Plain stand-in for the V5 customer-service chat client (com.v5kf.client), written from this
 * project's callers (V5Controller), not the real SDK.
 */
package com.v5kf.client.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.v5kf.client.lib.callback.V5InitCallback;
import com.v5kf.client.ui.ClientChatActivity;
import com.v5kf.client.ui.callback.OnChatActivityListener;
import com.v5kf.client.ui.callback.OnURLClickListener;
import com.v5kf.client.ui.callback.UserWillSendMessageListener;

/**
 * Entry point of the chat client: init checks the host's manifest meta-data (V5_SITE, V5_ACCOUNT,
 * V5_APPID) and the file provider, and the chat screen opens only after a successful init.
 */
public class V5ClientAgent {
    private static final String TAG = "V5ClientAgent";

    /** Who is serving the visitor. */
    public enum ClientServingStatus {
        clientServingStatusRobot,
        clientServingStatusQueue,
        clientServingStatusWorker,
        clientServingStatusInTrust
    }

    /** Kind of a link tapped in the chat. */
    public enum ClientLinkType {
        clientLinkTypeURL,
        clientLinkTypeEmail,
        clientLinkTypePhoneNumber
    }

    private static final V5ClientAgent instance = new V5ClientAgent();
    private static boolean initialized = false;

    private OnChatActivityListener chatActivityListener;
    private OnURLClickListener urlClickListener;
    private UserWillSendMessageListener userWillSendMessageListener;

    /**
     * Checks the account settings and calls back success or failure on the main looper.
     */
    public static void init(Context context, final V5InitCallback callback) {
        String error = null;
        String account = "";
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            for (String key : new String[]{"V5_SITE", "V5_ACCOUNT", "V5_APPID"}) {
                Object value = meta == null ? null : meta.get(key);
                if (value == null || TextUtils.isEmpty(value.toString())) {
                    error = "missing meta-data " + key;
                    break;
                }
                account += key + "=" + value + " ";
            }
        } catch (PackageManager.NameNotFoundException e) {
            error = "no application info";
        }
        if (error == null && TextUtils.isEmpty(V5ClientConfig.FILE_PROVIDER)) {
            error = "V5ClientConfig.FILE_PROVIDER not set";
        }
        initialized = error == null;
        final String message = initialized ? account.trim() : error;
        Log.i(TAG, "init: " + message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    callback.onSuccess(message);
                } else {
                    callback.onFailure(message);
                }
            }
        });
    }

    public static V5ClientAgent getInstance() {
        return instance;
    }

    public OnChatActivityListener getChatActivityListener() {
        return chatActivityListener;
    }

    public void setChatActivityListener(OnChatActivityListener listener) {
        this.chatActivityListener = listener;
    }

    public OnURLClickListener getURLClickListener() {
        return urlClickListener;
    }

    public void setURLClickListener(OnURLClickListener listener) {
        this.urlClickListener = listener;
    }

    public UserWillSendMessageListener getUserWillSendMessageListener() {
        return userWillSendMessageListener;
    }

    public void setUserWillSendMessageListener(UserWillSendMessageListener listener) {
        this.userWillSendMessageListener = listener;
    }

    /**
     * Opens the chat screen with the given options (e.g. "numOfMessagesOnOpen"); refused (logged)
     * before a successful init.
     */
    public void startV5ChatActivityWithBundle(Context context, Bundle bundle) {
        if (!initialized) {
            Log.e(TAG, "chat not opened: client not initialized");
            return;
        }
        Intent intent = new Intent(context, ClientChatActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
