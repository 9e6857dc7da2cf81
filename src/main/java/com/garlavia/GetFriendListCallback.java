/*
 * Adapts the generic Callback by casting the first argument to a GoogleGameUser list for
 * onGetFriendList.
 */
package com.garlavia;

import java.util.ArrayList;

public abstract class GetFriendListCallback implements Callback {

    @Override
    public void onFinished(Object... args) {
        ArrayList<GoogleGameUser> friends = (ArrayList<GoogleGameUser>)args[0];
        onGetFriendList(friends);
    }

    public abstract void onGetFriendList(ArrayList<GoogleGameUser> friends);

}
