package com.garlavia;

import java.util.ArrayList;

public abstract class GetFriendListCallback implements Callback {

    @Override
    public void onFinished(Object... args) {
        ArrayList<GoogleUser> friends = (ArrayList<GoogleUser>)args[0];
        onGetFriendList(friends);
    }

    public abstract void onGetFriendList(ArrayList<GoogleUser> friends);

}
