/*
 * Plain stand-in for Google Play services (com.google.android.gms.common.api), written from this
 * project's callers (GoogleGameController), not the real SDK.
 */
package com.google.android.gms.common.api;

/**
 * How a call ended; only its message is read.
 */
public class Status {

    private final String statusMessage;

    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * Null when the call carried no message (e.g. a cancelled sign-in).
     */
    public String getStatusMessage() {
        return statusMessage;
    }
}
