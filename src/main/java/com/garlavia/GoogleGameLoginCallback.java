/*
 * Adapts the generic Callback to a typed login callback: onFinished casts objects[0] to
 * GoogleGameUser, which is null on failure, and passes it to onLogin.
 */
package com.garlavia;

public abstract class GoogleGameLoginCallback implements Callback {

    @Override
    public void onFinished(Object... objects){
        GoogleGameUser googleGameUser = (GoogleGameUser)objects[0];
        onLogin(googleGameUser);
    }

    public abstract void onLogin(GoogleGameUser googleGameUser);
}
