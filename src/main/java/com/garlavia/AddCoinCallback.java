/*
 * Turns a Callback whose first argument is an int coin count into onAddCoin.
 */
package com.garlavia;

public abstract class AddCoinCallback implements Callback, GarlaviaSdkListener {
    @Override
    public void onFinished(Object... objects) {
        int coins = (int)objects[0];
        onAddCoin(coins);
    }

    /* override me */
    public abstract void onAddCoin(int coins);
}
