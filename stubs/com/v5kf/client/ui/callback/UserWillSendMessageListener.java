/*
 * Plain stand-in for the V5 customer-service chat client (com.v5kf.client), written from this
 * project's callers (V5Controller), not the real SDK.
 */
package com.v5kf.client.ui.callback;

import com.v5kf.client.lib.entity.V5Message;

/** Called before a message the user typed is sent; the message returned is the one sent. */
public interface UserWillSendMessageListener {
    V5Message onUserWillSendMessage(V5Message message);
}
