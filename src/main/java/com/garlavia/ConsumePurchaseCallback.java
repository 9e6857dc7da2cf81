/*
 * Adapts the generic varargs Callback to a typed onConsumePurchase call, taking the first result
 * as the Boolean success flag.
 */
package com.garlavia;

public abstract class ConsumePurchaseCallback implements Callback {
    public abstract void onConsumePurchase(Boolean success);

    @Override
    public void onFinished(Object... results) {
        Boolean success = (Boolean)results[0];

        onConsumePurchase(success);
    }
}
