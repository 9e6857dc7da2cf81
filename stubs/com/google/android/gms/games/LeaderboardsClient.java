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
import java.util.Map;
import java.util.concurrent.Callable;

public class LeaderboardsClient {

    private final Activity activity;
    private final String prefix;

    LeaderboardsClient(Activity activity, String accountId) {
        this.activity = activity;
        this.prefix = "score/" + accountId + "/";
    }

    /**
     * Keeps the account's best (highest) score per leaderboard.
     */
    public void submitScore(String leaderboardId, long score) {
        SharedPreferences prefs = Games.prefs(activity);
        String key = prefix + leaderboardId;
        // Always keeps the higher score, whereas a Play Games leaderboard may rank lower scores
        // better.
        if (!prefs.contains(key) || score > prefs.getLong(key, 0)) {
            prefs.edit().putLong(key, score).commit();
        }
        Log.d("Games", "score " + score + " submitted to " + leaderboardId);
    }

    /**
     * Opens GamesActivity listing "leaderboardId: best score" lines.
     */
    public Task<Intent> getAllLeaderboardsIntent() {
        return new Task<Intent>(new Callable<Intent>() {
            @Override
            public Intent call() {
                ArrayList<String> lines = new ArrayList<String>();
                for (Map.Entry<String, ?> e : Games.prefs(activity).getAll().entrySet()) {
                    if (e.getKey().startsWith(prefix)) {
                        // Only leaderboards this account has scored on appear, whereas the real
                        // screen lists every leaderboard.
                        lines.add(e.getKey().substring(prefix.length()) + ": " + e.getValue());
                    }
                }
                Collections.sort(lines);
                return GamesActivity.intent(activity, "Leaderboards", lines);
            }
        });
    }
}
