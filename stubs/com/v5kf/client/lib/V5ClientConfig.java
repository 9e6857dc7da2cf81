/*
 * Plain stand-in for the V5 customer-service chat client (com.v5kf.client), written from this
 * project's callers (V5Controller), not the real SDK.
 */
package com.v5kf.client.lib;

import android.content.Context;
import android.util.Log;

/**
 * The visitor's details sent to the chat service, kept in memory for the process. User info
 * marked for update is sent when the chat screen next connects.
 */
public class V5ClientConfig {
    private static final String TAG = "V5ClientConfig";
    /** Authority of the host's file provider (for sending pictures); must be set before init. */
    public static String FILE_PROVIDER;

    private static V5ClientConfig instance;

    private String openId;
    private String nickname;
    private String deviceToken;
    private String workerName;
    private boolean userInfoChanged = false;

    public static synchronized V5ClientConfig getInstance(Context context) {
        if (instance == null) {
            instance = new V5ClientConfig();
        }
        return instance;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /** Marks the user info to be sent again on the next connection. */
    public void shouldUpdateUserInfo() {
        userInfoChanged = true;
    }

    /**
     * Called by the chat screen when it connects: the user info is sent (logged) when it was
     * marked changed. Returns whether it was sent.
     */
    public boolean sendUserInfoIfChanged() {
        if (!userInfoChanged) {
            return false;
        }
        userInfoChanged = false;
        Log.i(TAG, "user info sent: open id " + openId + ", nickname " + nickname + ", device token " + deviceToken);
        return true;
    }

    /** Name of the worker serving the visitor, as the service last reported it. */
    public String getWorkerName() {
        return workerName;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }
}
