/*
 * Plain stand-in for the V5 customer-service chat client (com.v5kf.client), written from this
 * project's callers (V5Controller), not the real SDK.
 */
package com.v5kf.client.lib.entity;

import org.json.JSONObject;

/** A chat message: its type (1 = text) and the custom content sent along with it. */
public class V5Message {
    private final int message_type;
    private JSONObject custom_content;

    protected V5Message(int messageType) {
        this.message_type = messageType;
    }

    public int getMessage_type() {
        return message_type;
    }

    public JSONObject getCustom_content() {
        return custom_content;
    }

    public void setCustom_content(JSONObject customContent) {
        this.custom_content = customContent;
    }
}
