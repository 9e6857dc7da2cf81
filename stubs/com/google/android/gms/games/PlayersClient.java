/*
 * Plain stand-in for Google Play Games services (com.google.android.gms.games), written from this
 * project's callers (GoogleGameController), not the real SDK.
 */
package com.google.android.gms.games;

import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class PlayersClient {

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * The account's player (its name and photo); fails with no account or an account without a
     * Play Games player id.
     */
    public Task<Player> getCurrentPlayer() {
        return new Task<Player>(new Callable<Player>() {
            @Override
            public Player call() {
                if (account == null || TextUtils.isEmpty(account.getPlayerId())) {
                    throw new IllegalStateException("No Play Games player for this account");
                }
                return new Player(account.getPlayerId(), account.getDisplayName(), account.getPhotoUrl());
            }
        });
    }
}
