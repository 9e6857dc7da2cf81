/*
 * Adapts the generic Callback by casting the first argument to a GoogleBillingItem list for
 * onGetItemsDetail, which may receive null.
 */
package com.garlavia;

import java.util.ArrayList;

public abstract class GetItemsDetailCallback implements Callback {

    @Override
    public void onFinished(Object... args) {
        ArrayList<GoogleBillingItem> itemsDetail = (ArrayList<GoogleBillingItem>)args[0];
        onGetItemsDetail(itemsDetail);
    }

    public abstract void onGetItemsDetail(ArrayList<GoogleBillingItem> itemsDetail);

}
