/*
 * Plain stand-in for Google Play Games services (com.google.android.gms.games), written from this
 * project's callers (GoogleGameController), not the real SDK.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class AchievementsClient {

    private final Activity activity;
    private final String key;

    AchievementsClient(Activity activity, String accountId) {
        this.activity = activity;
        this.key = "achievements/" + accountId;
    }

    /**
     * Unlocks stay only in this device's SharedPreferences here and are not sent to Play Games
     * servers.
     */
    public void unlock(String achievementId) {
        SharedPreferences prefs = Games.prefs(activity);
        Set<String> unlocked = new TreeSet<String>(prefs.getStringSet(key, Collections.<String>emptySet()));
        unlocked.add(achievementId);
        prefs.edit().putStringSet(key, unlocked).commit();
        Log.d("Games", "unlocked " + achievementId);
    }

    /**
     * Opens GamesActivity listing the unlocked achievement ids.
     */
    public Task<Intent> getAchievementsIntent() {
        return new Task<Intent>(new Callable<Intent>() {
            @Override
            public Intent call() {
                Set<String> unlocked = Games.prefs(activity).getStringSet(key, Collections.<String>emptySet());
                // Only unlocked ids are listed, whereas the real screen also shows locked
                // achievements.
                return GamesActivity.intent(activity, "Achievements", new ArrayList<String>(new TreeSet<String>(unlocked)));
            }
        });
    }
}
