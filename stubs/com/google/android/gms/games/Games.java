/*
 * Plain stand-in for Google Play Games services (com.google.android.gms.games), written from this
 * project's callers (GoogleGameController), not the real SDK.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Clients for one signed-in account. Unlocked achievements and best scores are kept per account
 * in SharedPreferences.
 */
public final class Games {

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(activity, accountId(account));
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(activity, accountId(account));
    }

    private static String accountId(GoogleSignInAccount account) {
        if (account == null) {
            throw new IllegalStateException("Not signed in");
        }
        return account.getId();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gms_games", Context.MODE_PRIVATE);
    }
}
