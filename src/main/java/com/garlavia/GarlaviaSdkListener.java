package com.garlavia;

/**
 * Implemented by the game and given to GarlaviaSdk.init. onAddCoin gets the coins the server
 * granted for an offer.
 */
public interface GarlaviaSdkListener {
	void onAddCoin(int coins);
}
