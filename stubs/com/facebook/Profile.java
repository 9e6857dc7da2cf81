// Plain stand-in for the Facebook SDK (Profile), written from this project's callers, not the real SDK.
package com.facebook;

/**
 * The profile of the logged-in user, set by a successful login.
 */
public class Profile {
    private static Profile current;
    public final String id;
    public final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** Null clears it. */
    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
