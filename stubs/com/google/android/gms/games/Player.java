/*
 * Plain stand-in for Google Play Games services (com.google.android.gms.games), written from this
 * project's callers (GoogleGameController), not the real SDK.
 */
package com.google.android.gms.games;

public class Player {

    private final String playerId, displayName, iconImageUrl;

    Player(String playerId, String displayName, String iconImageUrl) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.iconImageUrl = iconImageUrl;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }
}
