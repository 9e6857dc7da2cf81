package com.garlavia;

/**
 * Run by the game when the user takes the positive button of an AlertMessage.
 */
public abstract class AlertMessageCallback implements Callback {
}
