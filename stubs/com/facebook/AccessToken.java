// Plain stand-in for the Facebook SDK (AccessToken), written from this project's callers, not the real SDK.
package com.facebook;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The token of the last successful login: its user, the permissions granted so far and the profile
 * fields the login screen answered (what GraphRequest "me" returns).
 */
public class AccessToken {
    private static AccessToken current;
    private final String userId;
    private final Set<String> permissions;
    private final JSONObject me;

    public AccessToken(String userId, Set<String> permissions, JSONObject me) {
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.me = me;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Null logs out. */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public JSONObject getMe() {
        return me;
    }
}
