// Plain stand-in for the Facebook SDK (GraphResponse), written from this project's callers, not the real SDK.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    public final JSONObject object;
    public final FacebookException error;

    GraphResponse(JSONObject object, FacebookException error) {
        this.object = object;
        this.error = error;
    }
}
