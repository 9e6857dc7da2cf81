package com.garlavia;

/**
 * Receives the parsed server answer as obj[0], a JSONObject that is never null. A failed request
 * gives a JSONObject without "result", so callers take their JSONException path.
 */
public abstract class APICallback implements Callback {
}
