/*
 * Builds a NetworkUser from a Play Games player's id, name, avatar URL and token, and sets its
 * network to "google".
 */
package com.garlavia;

public class GoogleGameUser extends NetworkUser {

    public GoogleGameUser(String id, String name, String avatarUrl, String token){
        super(id, name, avatarUrl, token);
        this.network = "google";
    }
}
