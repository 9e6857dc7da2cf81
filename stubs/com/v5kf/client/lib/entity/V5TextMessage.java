/*
 * Plain stand-in for the V5 customer-service chat client (com.v5kf.client), written from this
 * project's callers (V5Controller), not the real SDK.
 */
package com.v5kf.client.lib.entity;

/** A text message (message type 1). */
public class V5TextMessage extends V5Message {
    private String content;

    public V5TextMessage(String content) {
        super(1);
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
