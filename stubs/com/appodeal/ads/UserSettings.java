/*
 * Plain stand-in for the Appodeal SDK (com.appodeal.ads), written from this project's callers
 * (AppodealController), not the real SDK. No network, no real ads.
 */
package com.appodeal.ads;

import android.util.Log;

/** The user's targeting data; one per process (Appodeal.getUserSettings). */
public class UserSettings {
    public enum Gender {
        MALE,
        FEMALE
    }

    /** The gender last set, null until set; readable by tests and the example. */
    public static Gender gender;

    UserSettings() {
    }

    public UserSettings setGender(Gender userGender) {
        gender = userGender;
        Log.i("AppodealStandIn", "setGender " + userGender);
        return this;
    }
}
