/*
 * Turns the generic varargs callback into onSubscribe by casting the first four arguments, in
 * order, to success, seconds to expiration, order id and SKU.
 */
package com.garlavia;

public abstract class SubscribeCallback implements Callback {
    public abstract void onSubscribe(Boolean success, Integer secondsToExpiration, String orderId, String sku);

    @Override
    public void onFinished(Object... objects) {
        Boolean success = (Boolean) objects[0];
        Integer secondsToExpiration = (Integer) objects[1];
        String orderId = (String) objects[2];
        String sku = (String) objects[3];
        onSubscribe(success, secondsToExpiration, orderId, sku);
    }
}
