/*
 * Turns the generic Callback into a typed purchase callback. It reads obj[0] as a Boolean result,
 * obj[1] as the order id and obj[2] as the product id, then forwards them to onPurchase.
 */
package com.garlavia;

public abstract class PurchaseCallback implements Callback {
    public abstract void onPurchase(Boolean result, String orderId, String productId);

    @Override
    public void onFinished(Object... obj)
    {
        Boolean result = (Boolean) obj[0];
        String orderId = (String) obj[1];
        String productId = (String) obj[2];

        onPurchase(result, orderId, productId);
    }
}
