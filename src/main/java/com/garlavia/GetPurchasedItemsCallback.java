/*
 * Adapts the generic Callback by casting the first argument to a list of purchase JSON objects for
 * onGetPurchasedItems, which may receive null.
 */
package com.garlavia;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class GetPurchasedItemsCallback  implements Callback {

    @Override
    public void onFinished(Object... args) {
        ArrayList<JSONObject> itemsDetail = (ArrayList<JSONObject>)args[0];
        onGetPurchasedItems(itemsDetail);
    }

    public abstract void onGetPurchasedItems(ArrayList<JSONObject> itemsDetail);

}
