/*
 * Plain stand-in for Google Play services Tasks (com.google.android.gms.tasks), written from this
 * project's callers (GoogleGameController), not the real SDK.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
