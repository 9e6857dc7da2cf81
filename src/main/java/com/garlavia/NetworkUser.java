/*
 * Holds the id, name, avatar URL and token of a player who signed in through a network. The fields
 * are protected so subclasses can change them, and network starts empty for the base class.
 */
package com.garlavia;

/**
 * A player signed in through a network. Subclasses set network to name it.
 */
public class NetworkUser {
    protected String id;
    protected String name;
    protected String avatarUrl;
    protected String token;
    protected String network = "";

    public NetworkUser(String id, String name, String avatarUrl, String token) {
        this.id = id;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.token = token;
    }

    public String getPlayerId() {
        return id;
    }

    public String getPlayerName() {
        return name;
    }

    public String getPlayerAvaterUrl() {
        return avatarUrl;
    }

    public String getPlayerToken() {
        return token;
    }
}
