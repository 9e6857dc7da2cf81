/*
 * Plain stand-in for the Unity Ads SDK (com.unity3d.ads), written from this project's callers
 * (UnityAdsController), not the real SDK. No network, no real ads.
 */
package com.unity3d.ads;

/** Events of all placements, called on the main looper with the placement id. */
public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);
}
