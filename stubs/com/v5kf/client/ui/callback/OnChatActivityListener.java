/*
 * Plain stand-in for the V5 customer-service chat client (com.v5kf.client), written from this
 * project's callers (V5Controller), not the real SDK.
 */
package com.v5kf.client.ui.callback;

import com.v5kf.client.lib.V5ClientAgent;
import com.v5kf.client.lib.entity.V5Message;
import com.v5kf.client.ui.ClientChatActivity;

/** Lifecycle and events of the chat screen. */
public interface OnChatActivityListener {
    void onChatActivityCreate(ClientChatActivity activity);

    void onChatActivityStart(ClientChatActivity activity);

    void onChatActivityStop(ClientChatActivity activity);

    void onChatActivityDestroy(ClientChatActivity activity);

    void onChatActivityConnect(ClientChatActivity activity);

    /** Called before the message is shown; the listener may change it in place. */
    void onChatActivityReceiveMessage(ClientChatActivity activity, V5Message message);

    void onChatActivityServingStatusChange(ClientChatActivity activity, V5ClientAgent.ClientServingStatus status);
}
