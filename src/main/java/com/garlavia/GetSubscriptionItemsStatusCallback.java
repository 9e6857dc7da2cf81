/*
 * Adapts the generic Callback by casting the first argument to a list of
 * GoogleBillingSubscriptionItemStatus and passing it to onGetSubscriptionItemsStatus.
 */
package com.garlavia;

import java.util.ArrayList;

public abstract class GetSubscriptionItemsStatusCallback implements Callback {

    @Override
    public void onFinished(Object... args) {
        ArrayList<GoogleBillingSubscriptionItemStatus> infos = (ArrayList<GoogleBillingSubscriptionItemStatus>)args[0];
        onGetSubscriptionItemsStatus(infos);
    }

    public abstract void onGetSubscriptionItemsStatus(ArrayList<GoogleBillingSubscriptionItemStatus> itemsStatus);

}
