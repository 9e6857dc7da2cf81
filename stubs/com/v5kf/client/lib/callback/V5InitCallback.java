/*
 * Plain stand-in for the V5 customer-service chat client (com.v5kf.client), written from this
 * project's callers (V5Controller), not the real SDK.
 */
package com.v5kf.client.lib.callback;

/** Result of V5ClientAgent.init, called on the main looper. */
public interface V5InitCallback {
    void onSuccess(String message);

    void onFailure(String message);
}
