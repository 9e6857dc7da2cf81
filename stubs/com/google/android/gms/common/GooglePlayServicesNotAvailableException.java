/*
 * Plain stand-in for Google Play services (com.google.android.gms.common), written from this
 * project's callers (GarlaviaSdk.fetchAdvertisingId), not the real SDK.
 */
package com.google.android.gms.common;

/**
 * Declared by AdvertisingIdClient.getAdvertisingIdInfo; the stand-in services are always there,
 * so nothing throws it.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
